// Stand-in for the Cocos2d-x plug-in framework's IAPWrapper (the engine can't be had here):
// hands a pay result on to the game, which here is the log under this class's tag.
package org.cocos2dx.plugin;

import android.util.Log;

public class IAPWrapper {
	private static final String LOG_TAG = "IAPWrapper";

	public static void onPayResult(InterfaceIAP plugin, int ret, String msg) {
		Log.i(LOG_TAG, plugin.getClass().getName() + " ret: " + ret + " msg: " + msg);
	}
}
