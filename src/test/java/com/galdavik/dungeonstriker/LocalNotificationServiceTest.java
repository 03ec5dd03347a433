/*
 * Tests local notifications end to end. DSActivity queues entries, and StartNotification writes
 * them to LocalNotification.txt in the files folder and starts LocalNotificationService, whose
 * list and worker thread show due entries as notification 1234. Push and Pop are also checked on
 * their own, for the time window and for the quiet hours from midnight to six. Tests that depend
 * on the hour pin the default time zone with setLocalHour, and restoreZone puts the saved zone
 * back after each test.
 */
package com.galdavik.dungeonstriker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The zone is saved when the test instance is made, before any test changes it.
	 */
	TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Fixes the default time zone so that it is now the given local hour. */
	static void setLocalHour(int hour) {
		// Example: at 15:xx UTC with hour 12, the offset is (12 - 15) * 3600000, a zone three
		// hours behind UTC. Only the hour is pinned; the minutes are left as they are.
		int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
		TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "test"));
	}

	ServiceController<LocalNotificationService> startedService() {
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(LocalNotificationService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);
		// Builds the service with the very intent DSActivity sent, then runs onCreate and
		// onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(LocalNotificationService.class, start).create().startCommand(0, 1);
	}

	/** Waits up to 10 s for the notification with the given title to be the one shown. */
	Notification awaitShown(String title) throws InterruptedException {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100; i++) {
			// Every entry uses id 1234, so a later notification replaces an earlier one, and
			// tickerText tells which one is showing. Polling runs every 100 ms, 100 times.
			Notification shown = shadowOf(manager).getNotification(1234);
			if (shown != null && title.equals(shown.tickerText)) {
				return shown;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(title + " was not shown");
	}

	@Test
	public void dueNotificationsShowWhileTheServiceRuns() throws Exception {
		// Noon keeps the entries out of the quiet hours. The last four arguments are days, hours,
		// minutes and seconds, so Hi is due in 1 s and Soon in 5 s. The repeat entry with these
		// arguments is due tomorrow at 20:00.
		setLocalHour(12);
		DSActivity activity = DSActivityTest.launch();
		activity.NewNotification(1, "Hi", "Come back", 0, 0, 0, 1);
		activity.NewNotification(2, "Soon", "Energy is full", 0, 0, 0, 5);
		activity.NewNotificationRepeat(3, "Daily", "Reward", 1, 20, 0, 0);
		activity.StartNotification(0);

		ServiceController<LocalNotificationService> controller = startedService();
		LocalNotificationService service = controller.get();
		assertEquals(3, service.list.size());
		awaitShown("Hi");
		// the second entry falls due after the first 3 s pass
		Notification shown = awaitShown("Soon");
		assertEquals("Energy is full", shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals("drawable", app.getResources().getResourceTypeName(shown.icon));
		assertEquals(DSActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// Shown entries leave the list, so the repeat entry is the one left at the front.
		assertEquals("Daily", service.list.get(0).title);

		Thread worker = service.thread;
		// destroy is expected to stop the worker thread within a second.
		controller.destroy();
		worker.join(1000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void anEmptyQueueEmptiesTheList() {
		DSActivity activity = DSActivityTest.launch();
		activity.NewNotification(1, "Hi", "Come back", 1, 0, 0, 0);
		activity.StartNotification(0);
		ServiceController<LocalNotificationService> service = startedService();
		assertEquals(1, service.get().list.size());

		// No entry has been queued since the first StartNotification, so the service started again
		// with start id 2 is expected to hold nothing.
		activity.StartNotification(0);
		service.startCommand(0, 2);
		assertTrue(service.get().list.isEmpty());
		service.destroy();
	}

	@Test
	public void theFileHoldsTimeTitleAndContent() throws Exception {
		setLocalHour(12);
		DSActivity activity = DSActivityTest.launch();
		long before = System.currentTimeMillis();
		activity.NewNotification(1, "Hi", "Come back", 1, 2, 30, 0);
		long after = System.currentTimeMillis();
		activity.NewNotificationRepeat(2, "Daily", "Reward", 1, 20, 0, 0);
		activity.StartNotification(0);

		String[] lines = new String(Files.readAllBytes(new File(app.getFilesDir(), "LocalNotification.txt").toPath()), "UTF-8").split("\n");
		String[] delayed = lines[0].split(",");
		long time = Long.parseLong(delayed[0]);
		// 1 day, 2 h and 30 min after the call is 86400000 + 7200000 + 1800000 = 95400000 ms. Each
		// line holds the time, the title and the content, followed by a trailing comma.
		assertTrue(time >= before + 95400000L && time <= after + 95400000L);
		assertEquals(",Hi,Come back,", lines[0].substring(delayed[0].length()));

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 20);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		// The repeat entry is compared to the second, not to the millisecond.
		assertEquals(tomorrow.getTimeInMillis() / 1000, Long.parseLong(lines[1].split(",")[0]) / 1000);
	}

	@Test
	public void popTakesOnlyEntriesInsideTheWindow() {
		setLocalHour(12);
		LocalNotificationService service = new LocalNotificationService();
		service.Push(1999, "early", "");
		service.Push(2000, "due", "");
		service.Push(3000, "later", "");

		// Pop(3000, 2000) takes only entries timed from 2000 up to, but not including, 3000. The
		// entries at 1999 and 3000 stay in the list, and a second call finds nothing.
		assertEquals("due", service.Pop(3000, 2000).title);
		assertNull(service.Pop(3000, 2000));
		assertEquals(2, service.list.size());
	}

	@Test
	public void nothingShowsBetweenMidnightAndSix() {
		setLocalHour(3);
		LocalNotificationService service = new LocalNotificationService();
		service.Push(2000, "due", "");

		// At 3 a.m. the due entry is not returned, and it is dropped rather than kept for later.
		assertNull(service.Pop(3000, 2000));
		assertTrue(service.list.isEmpty());
	}
}
