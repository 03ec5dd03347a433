/*
 * Application subclass that activates the ad SDK when the process starts, before any activity is
 * created.
 */
package com.galdavik.dungeonstriker;

import android.app.Application;

import com.velrorex.openadsdk.OpenAdSdk;

public class AppStart extends Application{
	@Override
	public void onCreate() {
		super.onCreate();

		//OpenSDK 激活app
		OpenAdSdk.getInstance().activateApplication(this);
	}
}
