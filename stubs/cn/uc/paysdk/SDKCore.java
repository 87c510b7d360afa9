// Stand-in for the UC pay SDK, a billing service that can't be had here. It takes no money:
// every pay is refused as unpaid, unless a test's own call to setPaid(true) makes it answer paid.
package cn.uc.paysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKCore {
	public static final int ERROR_NO_ENVIRONMENT = 1;
	public static final int ERROR_UNPAID = 2;
	private static final String NO_ENVIRONMENT = "pay SDK: no environment registered";

	private static Application environment = null;
	private static boolean paid = false;

	public static void registerEnvironment(Application application) {
		environment = application;
	}

	/** For tests only: makes pay answer paid. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/** The pay SDK's init reply, as the game SDK hands it on. */
	public static void init(SDKCallbackListener listener) {
		if (environment == null) {
			listener.onErrorResponse(new SDKError(ERROR_NO_ENVIRONMENT, NO_ENVIRONMENT));
		} else {
			listener.onSuccessful(0, new Response(Response.TYPE_INIT, 0, null));
		}
	}

	public static void pay(Activity activity, Intent intent, SDKCallbackListener listener) {
		if (environment == null) {
			listener.onErrorResponse(new SDKError(ERROR_NO_ENVIRONMENT, NO_ENVIRONMENT));
			return;
		}
		if (!paid) {
			listener.onErrorResponse(new SDKError(ERROR_UNPAID, "unpaid: " + intent.getStringExtra("product_name")
					+ " for " + intent.getStringExtra("order_amount")));
			return;
		}
		Map<String, Object> order = new HashMap<String, Object>();
		Bundle extras = intent.getExtras();
		for (String key : extras.keySet()) {
			order.put(key, extras.get(key));
		}
		listener.onSuccessful(0, new Response(Response.TYPE_PAY, 0, new JSONObject(order).toString()));
	}

	public static void exitSDK(Activity activity) {
		environment = null;
	}
}
