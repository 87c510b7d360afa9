// Stand-in for the Cocos2d-x plug-in framework's PluginWrapper (the engine can't be had here):
// runs a plug-in's work on the app's main thread.
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
