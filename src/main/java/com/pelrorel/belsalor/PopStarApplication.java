/*
 * Keeps a static reference to the running Application and registers it with the UC pay SDK as soon
 * as the process starts.
 */
package com.pelrorel.belsalor;

import android.app.Application;

import cn.uc.paysdk.SDKCore;

public class PopStarApplication extends Application {
	private static PopStarApplication application = null;
	@Override
	public void onCreate() {
		super.onCreate();		
		application = this;
		//多渠道环境注册至PAYSDK
		SDKCore.registerEnvironment(this);
	}
	
	public static PopStarApplication getInstance() {
		return application;
	}
}
