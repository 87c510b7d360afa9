/*
 * Drives the plug-in by hand and prints what comes back. Each pay code becomes one payForProduct
 * call. An imsi is written into the shadow phone service before getCarrietType is read. A hint
 * goes to showHint. After each call whose effect is posted, idle() runs the main looper, so
 * callbacks, log lines and toasts appear before the next step.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the game's part. Robolectric starts the application from the manifest, the game's
 * Activity loads the plug-in as the framework does, then the game calls it with the input given as
 * -Dpay=codes,... -Dimsi=subscriber id -Dhint=text. Prints all that the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	/**
	 * The toast count already printed, so idle() prints a toast only when one was shown since its
	 * last call.
	 */
	private int toastsShown = 0;

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Sends android.util.Log output, including the pay results the IAPWrapper stub logs, to
		// stdout; it is set before the plug-in is built so the init log is printed too.
		ShadowLog.stream = System.out;
		IAPLetuPay plugin = new IAPLetuPay(activity);
		// Lets the init work posted during loading run, so an init failure is printed before any
		// pay.
		idle();

		String pay = System.getProperty("pay");
		if (pay != null) {
			// The limit -1 keeps empty entries, so -Dpay=3,,6 makes three calls, the middle one
			// with an empty code, which the tests show ends as a product id error.
			for (String code : pay.split(",", -1)) {
				Hashtable<String, String> info = new Hashtable<String, String>();
				info.put("payCode", code);
				plugin.payForProduct(info);
				idle();
			}
		}
		String imsi = System.getProperty("imsi");
		if (imsi != null) {
			// The tests show getCarrietType gives unknown without this permission, so it is
			// granted before the subscriber id is read.
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
			System.out.println("carrier type: " + plugin.getCarrietType());
		}
		String hint = System.getProperty("hint");
		if (hint != null) {
			plugin.showHint(hint);
			idle();
		}
	}

	private void idle() {
		// Runs every task due within the next five seconds of looper time, such as init replies
		// and toasts posted through runOnMainThread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Only the latest toast is printed, so if one step shows two toasts the earlier one is not
		// printed.
		if (ShadowToast.shownToastCount() > toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
