package com.galdavik.dungeonstriker;

import android.app.Activity;
import android.content.Intent;

import com.example.mylibrary.Unity3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its launcher would and plays the engine's part: the game's first two calls,
 * then what reached the game. Run it with: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Launched " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());

		Unity3d.initialize(activity, "GameManager", "1000078");
		Unity3d.login(activity, "GameManager");

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			System.out.println("To the game: " + item.msg);
		}
	}
}
