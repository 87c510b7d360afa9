// Stand-in for the UC game SDK, which can't be had here: keeps the game's listeners, answers init
// on the main thread after init() returns, and hands the pay SDK's init reply on.
package cn.uc.gamesdk.sa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.SDKCallbackListener;

public class UCGameSdk {
	private static final UCGameSdk sdk = new UCGameSdk();

	private UCCallbackListener<String> gameListener = null;
	private SDKCallbackListener payListener = null;

	public static UCGameSdk defaultSdk() {
		return sdk;
	}

	/** type 0: the game SDK's UCCallbackListener<String>; type 1: the pay SDK's SDKCallbackListener. */
	@SuppressWarnings("unchecked")
	public void setCallback(int type, Object listener) {
		if (type == 0) {
			gameListener = (UCCallbackListener<String>) listener;
		} else if (type == 1) {
			payListener = (SDKCallbackListener) listener;
		}
	}

	public void init(Activity activity, Bundle gameParamInfo) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (gameListener != null) {
					gameListener.callback(0, "init success");
				}
				if (payListener != null) {
					SDKCore.init(payListener);
				}
			}
		});
	}

	public void exit(Activity activity) {
		gameListener = null;
		payListener = null;
	}
}
