/*
 * Checks DSActivity's helpers under Robolectric, which gives each test a fresh application with
 * its own internal and external files folders. Several tests lay down Movie__auc and setting.txt
 * files before launch to check the startup cleanup. The rest launch first, call one helper, and
 * read its effect from Robolectric shadows of the system services, the package manager and the
 * log, or from the files written.
 */
package com.galdavik.dungeonstriker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class DSActivityTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup runs the activity through create, start and resume, so its startup work is done before
	 * this returns.
	 */
	static DSActivity launch() {
		return Robolectric.buildActivity(DSActivity.class).setup().get();
	}

	static void write(File file, String text) throws Exception {
		// Files.write does not create folders, so the parent is made first.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void newVersionCleanupComparesEachSettingWithTheAppVersion() throws Exception {
		File externalDll = new File(app.getExternalFilesDir(null), "Movie__auc");
		File internalDll = new File(app.getFilesDir(), "Movie__auc");
		write(externalDll, "dll");
		write(internalDll, "dll");
		write(new File(app.getExternalFilesDir(null), "setting.txt"), "isResourceCompress,1\r\n");
		write(new File(app.getFilesDir(), "setting.txt"), "isResourceCompress,0\n");

		// The external file ends its line with "\r\n" and the internal one with "\n". Only the
		// internal copy is expected to be deleted.
		launch();

		assertTrue(externalDll.exists());
		assertFalse(internalDll.exists());
	}

	@Test
	public void cleanupNeedsASettingFileAndDeletesOnAMissingVersion() throws Exception {
		File internalDll = new File(app.getFilesDir(), "Movie__auc");
		write(internalDll, "dll");
		// With no setting.txt in either folder, launch is expected to leave the internal copy
		// alone.
		launch();
		assertTrue(internalDll.exists());

		// the external file's value must not stand in for the internal file's missing one
		write(new File(app.getExternalFilesDir(null), "setting.txt"), "isResourceCompress,1\n");
		write(new File(app.getFilesDir(), "setting.txt"), "language,en\n");
		launch();
		assertFalse(internalDll.exists());
	}

	/**
	 * Stands for a device with no external storage: getExternalFilesDir returns null, so the test
	 * can check the fallback to the internal folder.
	 */
	public static class NoExternalStorage extends DSActivity {
		@Override
		public File getExternalFilesDir(String type) {
			return null;
		}
	}

	@Test
	public void withoutExternalStorageTheInternalFolderIsUsedAndCleaned() throws Exception {
		File internalDll = new File(app.getFilesDir(), "Movie__auc");
		write(internalDll, "dll");
		write(new File(app.getFilesDir(), "setting.txt"), "isResourceCompress,0\n");

		Robolectric.buildActivity(NoExternalStorage.class).setup();

		assertFalse(internalDll.exists());
		// getSDPath is expected to point at the internal copy, even though that file has just been
		// deleted.
		assertEquals(internalDll.getPath(), DSActivity.getSDPath());
	}

	@Test
	public void sdPathIsMovieAucInTheExternalFilesFolder() {
		launch();

		assertEquals(app.getExternalFilesDir(null) + "/Movie__auc", DSActivity.getSDPath());
	}

	@Test
	public void assetsAreReadWholeOrInPart() throws Exception {
		DSActivity activity = launch();

		assertEquals("versionName=1.0.0.1\n", new String(activity.getFromAssetss("AppVersion.txt"), "UTF-8"));
		assertEquals("1.0.0.1", new String(activity.getStreamFromAssetss("AppVersion.txt", 12, 7), "UTF-8"));
		assertNull(activity.getFromAssetss("missing.txt"));
		assertNull(activity.getStreamFromAssetss("missing.txt", 0, 1));
	}

	@Test
	public void batteryIsTheLatestBroadcastLevel() {
		DSActivity activity = launch();
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
		// The broadcast is delivered on the main looper, so the looper is idled before the level
		// is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(57, activity.getMobileBatterNum());
	}

	@Test
	public void restartSetsALauncherAlarmThenExits() {
		DSActivity activity = launch();
		long before = System.currentTimeMillis();
		// Restart ends the process with System.exit. This manager turns that exit into a
		// SecurityException carrying the status, and it allows every other permission check, so
		// the test keeps running and can remove the manager in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.Restart(0);
			fail("the process should exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(null);
		}

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The alarm should fire about one second after Restart: no earlier than the start time
		// plus 1000 ms, and no later than now plus 1000 ms.
		assertTrue(alarm.getTriggerAtMs() >= before + 1000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
		Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
		assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(DSActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(shadowOf(alarm.operation).isActivity());
	}

	@Test
	public void vibrateRunsTheVibrator() {
		launch().Vibrate(250);

		assertEquals(250, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void freeSpaceIsInMegabytes() {
		// The arguments are total, free and available blocks, and the test expects the available
		// counts. Stats are registered before launch, so the figures are in place whether the
		// activity reads them at startup or when called.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 5000, 2560);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 9000, 7680);
		DSActivity activity = launch();

		// With Robolectric's 4096-byte block, 2560 blocks are 10 MB and 7680 blocks are 30 MB.
		assertEquals(2560 * ShadowStatFs.BLOCK_SIZE / 1024 / 1024, activity.GetSDAvailable());
		assertEquals(7680 * ShadowStatFs.BLOCK_SIZE / 1024 / 1024, activity.GetROMAvailable());
	}

	@Test
	public void urlsOpenInABrowser() {
		DSActivity activity = launch();

		assertEquals(1, activity.OpenUrl("https://example.com/news"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/news"), view.getData());

		// Registering the stock browser lets the package manager resolve it, so a file URI is
		// expected to go to that component. A web URI gets no component, only the DEFAULT and
		// BROWSABLE categories.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
		DSActivity.startBrower(activity, Uri.parse("file:///sdcard/help.html"));
		assertEquals("com.android.browser.BrowserActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		DSActivity.startBrower(activity, Uri.parse("https://example.com/help"));
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertNull(web.getComponent());
		assertTrue(web.hasCategory(Intent.CATEGORY_DEFAULT) && web.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	@Test
	public void filesAreWrittenAndReplaced() throws Exception {
		DSActivity activity = launch();
		activity.writeFile("save.txt", "first");
		// The second write is expected to replace the first rather than append to it.
		activity.writeFile("save.txt", "second");
		File card = new File(app.getExternalFilesDir(null), "card.txt");
		// writeFileSdcardFile takes a full path, unlike writeFile, which puts its name in the
		// internal files folder.
		activity.writeFileSdcardFile(card.getPath(), "on the card");

		assertEquals("second", read(new File(app.getFilesDir(), "save.txt")));
		assertEquals("on the card", read(card));
	}

	@Test
	public void resultsAndLifecycleReachTheSdks() {
		ActivityController<DSActivity> controller = Robolectric.buildActivity(DSActivity.class).setup();
		controller.get().onActivityResult(7, -1, new Intent());
		assertEquals("onActivityResult 7 -1", ShadowLog.getLogsForTag("EmaSdk").get(0).msg);

		// setup already ran onStart, so the log is cleared to make onStop the first ad SDK entry.
		ShadowLog.clear();
		controller.pause().stop().start();
		assertEquals("onStop " + DSActivity.class.getName(), ShadowLog.getLogsForTag("OpenAdSdk").get(0).msg);
		assertEquals("onStart " + DSActivity.class.getName(), ShadowLog.getLogsForTag("OpenAdSdk").get(1).msg);
	}

	@Test
	public void fullScreenIsSetAgainWhenTheSystemBarsShow() {
		View decor = launch().getWindow().getDecorView();
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		// Dispatching calls the activity's visibility listener as the system would when the bars
		// show. The test expects the listener to put all three full-screen flags back.
		decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);

		assertEquals(AppStartTest.FULL_SCREEN, decor.getSystemUiVisibility() & AppStartTest.FULL_SCREEN);
	}
}
