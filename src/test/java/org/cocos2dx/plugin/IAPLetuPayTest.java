/*
 * Tests IAPLetuPay against the stub SDKs. Each test gets a fresh Activity and plug-in, then reads
 * outcomes from Robolectric's log and from ShadowToast: the IAPWrapper tag holds what the game
 * received, and the IAPLetuPay tag holds the plug-in's own log. idle() must follow any call whose
 * effect is posted to the main looper, or the log and toasts are still empty. SDKCore's paid flag
 * is static and is cleared after each test, and debug logging is turned back on.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.uc.paysdk.SDKCore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IAPLetuPayTest {
	private Activity activity;
	private IAPLetuPay plugin;

	@Before
	public void loadPlugin() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin = new IAPLetuPay(activity);
		// Runs the posted init reply, so every test starts after the pay SDK has answered.
		idle();
	}

	@After
	public void reset() {
		// paid is a static field in SDKCore, so without this a test that set it would make later
		// pays succeed.
		SDKCore.setPaid(false);
		// Restores debug logging, which settingsTurnTheLogOffAndGiveTheVersion switches off.
		plugin.setDebugMode(true);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/**
	 * Collects the messages logged under a tag with every occurrence of prefix removed; an empty
	 * prefix leaves them whole.
	 */
	private static List<String> log(String tag, String prefix) {
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			log.add(item.msg.replace(prefix, ""));
		}
		return log;
	}

	/** What the game got through IAPWrapper.onPayResult. */
	private static List<String> results() {
		// Strips the class-name prefix that the IAPWrapper stub writes, leaving "ret: N msg: ...".
		return log("IAPWrapper", IAPLetuPay.class.getName() + " ");
	}

	private static List<String> pluginLog() {
		return log("IAPLetuPay", "");
	}

	private void pay(String payCode) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("payCode", payCode);
		plugin.payForProduct(info);
		idle();
	}

	@Test
	public void loadInitsThePaySdkAndSendsNoResult() {
		// A successful init is logged by the plug-in but gives the game no pay result at all.
		assertTrue(pluginLog().contains("支付初始化成功!"));
		assertEquals(0, results().size());
	}

	@Test
	public void loadWithThePaySdkClosedReachesTheGameAsAFailure() {
		// exitSDK clears the stub's environment, so the new plug-in's init gets
		// ERROR_NO_ENVIRONMENT, which reaches the game as ret 1.
		SDKCore.exitSDK(activity);
		new IAPLetuPay(activity);
		idle();
		assertEquals(1, results().size());
		assertTrue(results().get(0), results().get(0).startsWith("ret: 1 msg: 付费失败："));
	}

	@Test
	public void payUnpaidFailsNamingTheProductAndPrice() {
		// The expected text carries the product name and amount that the plug-in put on the intent
		// for code 3, which the stub's ERROR_UNPAID message quotes.
		pay("3");
		assertTrue(results().size() > 0);
		// Every result is checked rather than a count, so repeats of the same failure still pass.
		for (String result : results()) {
			assertEquals("ret: 1 msg: 付费失败：unpaid: 90颗钻石 for 6", result);
		}
	}

	@Test
	public void payPaidSucceedsWithAToast() {
		// With paid set, the stub copies the intent's extras into JSON and answers success.
		SDKCore.setPaid(true);
		pay("6");
		List<String> results = results();
		// Only the last result is checked.
		assertEquals("ret: 0 msg: 付费成功：", results.get(results.size() - 1));
		assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payWithoutAPayCodeIsAProductIdError() {
		// An empty payCode and a missing one each give one result, the same product id error.
		pay("");
		plugin.payForProduct(new Hashtable<String, String>());
		idle();
		assertEquals(List.of("ret: 1 msg: product id error", "ret: 1 msg: product id error"), results());
	}

	/**
	 * Sets the shadow TelephonyManager's permission flag and subscriber id, then reads the carrier
	 * type from a newly built plug-in.
	 */
	private int carrierOf(String subscriberId, boolean permitted) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setReadPhoneStatePermission(permitted);
		shadowOf(tm).setSubscriberId(subscriberId);
		return new IAPLetuPay(activity).getCarrietType();
	}

	@Test
	public void carrierTypeFollowsTheSubscriberId() {
		// The carrier follows the subscriber id's leading digits: 46007 gives CM, 46006 gives CU,
		// 46011 gives CT, and an id that does not start with 460 gives unknown.
		assertEquals(IAPLetuPay.CARRIET_TYPE_CM, carrierOf("460071234567890", true));
		assertEquals(IAPLetuPay.CARRIET_TYPE_CU, carrierOf("460061234567890", true));
		assertEquals(IAPLetuPay.CARRIET_TYPE_CT, carrierOf("460111234567890", true));
		assertEquals(IAPLetuPay.CARRIET_TYPE_UNKNOWN, carrierOf("310260000000000", true));
	}

	@Test
	public void carrierTypeIsUnknownWithoutThePermission() {
		// Without the permission, even an id starting with 460 gives unknown.
		assertEquals(IAPLetuPay.CARRIET_TYPE_UNKNOWN, carrierOf("460001234567890", false));
	}

	@Test
	public void hintShowsAToastOnTheMainThread() {
		plugin.showHint("hello");
		// showHint only posts the toast, so none is shown until the looper runs.
		assertEquals(0, ShadowToast.shownToastCount());
		idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsTurnTheLogOffAndGiveTheVersion() {
		plugin.setDebugMode(false);
		plugin.showHint("quiet");
		// With debugging off, showHint adds nothing, and the log still holds only the init line
		// from loadPlugin.
		assertEquals(List.of("支付初始化成功!"), pluginLog());
		plugin.setDebugMode(true);
		plugin.showHint("loud");
		// contains needs an exact match, so the logged message is this text alone and does not
		// include the hint.
		assertTrue(pluginLog().contains("showHint invoked! event : "));
		assertEquals("0.1", plugin.getPluginVersion());
	}
}
