/*
 * Drives the reminder path end to end under Robolectric. A login makes the reminder manager
 * schedule local notifications, each matched by an exact alarm in the shadow AlarmManager. Firing
 * an alarm posts a system notification, appends an unread entry to the notification list and drops
 * that reminder from the schedule. The notification's content intent is replayed into the running
 * activity to reach the reminder dialog, and the notification center screen is then checked
 * against the same list. Every test first swaps in a new manager singleton, so reminders held by
 * an earlier test's application cannot leak in.
 */
package com.drabevan.lclib.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.dorvovik.Re4ctorActivity;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.TestApp;
import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.say.ui.controllers.SayUINotificationCenterViewController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.Calendar;
import java.util.List;

/** Reminders after a login at the stand-in server: scheduled as alarms, fired into a notification and the notification center, opened as the reminder dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReminderFlowTest {

	@Rule
	public TestApp testApp = new TestApp();

	/** A fresh manager on this test's application: the singleton outlives Robolectric's application of an earlier test. */
	static void freshManager() throws Exception {
		// getDeclaredConstructor with setAccessible reaches the constructor whatever its
		// visibility, so a new manager can be built outside the class.
		Constructor<LocalNotificationManager> constructor = LocalNotificationManager.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		// INSTANCE is static, so set takes a null receiver; later getInstance calls in the tests
		// are expected to hand back the object written here.
		Field instance = LocalNotificationManager.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, constructor.newInstance());
	}

	@Test
	public void loginSchedulesAlarmsThatShowTheReminder() throws Exception {
		// Set before any scheduling, so code that asks the shadow whether exact alarms are allowed
		// gets yes for every reminder of the test.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		freshManager();
		// The server must be up before launch and login, which talk to it.
		testApp.startServer();
		// from an earlier session: an entry older than the main section's storage period (3 days)
		JSONArray earlier = new JSONArray().put(new JSONObject().put("text", "last week").put("is_read", true)
				.put("timestamp", System.currentTimeMillis() - 4 * 86400000L));
		// The list is stored as one Java-serialized String holding the JSON array, inside the
		// app-private NotificationList directory. It is written before launch so the notification
		// list starts with it, and its 4-day-old timestamp is what gets it archived later.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
				new File(RuntimeEnvironment.getApplication().getDir("NotificationList", 0), "notification_center_list.json")))) {
			out.writeObject(earlier.toString());
		}
		ActivityController<Re4ctorActivity> activity = testApp.launch(null);
		ReactorController controller = testApp.controller;
		// Logging in activates the survey list's reminders, which fills the manager and the
		// AlarmManager checked below.
		testApp.login();

		// the survey list's diary: 20 daytime, 20 evening and one singular reminder, each an alarm at its time
		LocalNotificationManager manager = LocalNotificationManager.getInstance();
		List<LocalNotification> scheduled = manager.getScheduledLocalNotifications();
		Context app = Re4ctorApplication.currentApp;
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		// 41 is 20 daytime + 20 evening + 1 singular reminder.
		assertEquals(41, scheduled.size());
		// The times are compared as sets because the two lists need not share an order; the size
		// check two lines below catches duplicates that a set would merge.
		Set<Long> fireTimes = new HashSet<Long>();
		for (LocalNotification ln : scheduled) {
			fireTimes.add(ln.getFireDate().getTimeInMillis());
		}
		Set<Long> alarmTimes = new HashSet<Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			alarmTimes.add(alarm.getTriggerAtMs());
		}
		assertEquals(scheduled.size(), alarms.size());
		assertEquals(fireTimes, alarmTimes);
		// GregorianCalendar uses the JVM default time zone, so this only matches if the scheduler
		// builds the singular date in the same zone.
		assertTrue(fireTimes.contains(new GregorianCalendar(2030, Calendar.JANUARY, 1, 10, 0).getTimeInMillis()));

		// the alarm fires: a notification, an entry of the notification center, no longer scheduled
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
		// The reminder carried by the alarm is read from its PendingIntent before firing, so the
		// asserts below know which text and title to expect.
		LocalNotification fired = LocalNotification.fromJSONString(shadowOf(alarm.operation).getSavedIntent()
				.getStringExtra(LocalNotificationManager.EXTRA_NOTIFICATION_JSON));
		// fireAlarm delivers the broadcast, and idling the main looper runs the receiver's queued
		// work before anything is inspected.
		shadowOf(alarmManager).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(fired.getAlertBody(), shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Index 1, because the entry written before launch stays at index 0 and the fired reminder
		// is appended after it.
		JSONObject entry = LumiCompassLibNotificationList.getInstance().getNotificationList().getJSONObject(1);
		assertEquals(fired.getAlertBody(), entry.getString("text"));
		assertEquals("reminder_notification", entry.getString("type"));
		assertFalse(entry.getBoolean("is_read"));
		// One fewer than 41: a fired reminder without a repeat leaves the schedule.
		assertEquals(40, manager.getScheduledLocalNotifications().size());

		// tapping it opens the app with the reminder dialog
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		// Pausing, delivering the tap intent and resuming replays a notification tap into the
		// activity that is already running.
		activity.pause().newIntent(tap).resume();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(fired.getAlertTitle(), shadowOf(dialog).getTitle().toString());
		assertEquals(fired.getAlertBody(), shadowOf(dialog).getMessage().toString());
		// The dialog is expected to come with a 500 ms vibration.
		assertEquals(500, shadowOf((Vibrator) activity.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		dialog.dismiss();
		// A further pause and resume must not bring back the dismissed dialog.
		activity.pause().resume();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// the notification center lists it with the earlier entry archived, refreshes on the next one, marks all read on leaving
		controller.getCurrentSection().invokeTarget("notification_center");
		shadowOf(Looper.getMainLooper()).idle();
		SayUINotificationCenterViewController center = (SayUINotificationCenterViewController) testApp.screen();
		// Only one row: the archived earlier entry is not counted in the tab the center opens on.
		assertEquals(1, center.menuAdapter.getCount());
		assertEquals(fired.getAlertBody(), center.menuAdapter.getItem(0).getString("itemDescription"));
		assertTrue(LumiCompassLibNotificationList.getInstance().getNotificationList().getJSONObject(0).getBoolean("archived"));
		// A second alarm fires while the center is shown, so its adapter has to refresh from the
		// list by itself.
		shadowOf(alarmManager).fireAlarm(alarms.get(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, center.menuAdapter.getCount());
		// Both fired reminders are still unread here.
		assertEquals(2, LumiCompassLibNotificationList.getInstance().getNumberOfNewNotifications());
		// Leaving the center with back is what marks every entry read, taking the count from 2 to
		// 0.
		controller.uiController.getCurrentViewController().backSelected();
		assertEquals(0, LumiCompassLibNotificationList.getInstance().getNumberOfNewNotifications());

		// a reset forgets the reminders and the notification center
		testApp.hook("compassResetApplication");
		assertEquals(0, manager.getScheduledLocalNotifications().size());
		assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
		assertEquals(0, LumiCompassLibNotificationList.getInstance().getNotificationList().length());
	}

	/**
	 * Fires two reminders at once through the receiver: an hourly one (3600000 ms) and a one-off
	 * (interval 0). Only the repeating one may stay scheduled. Each posted notification must carry
	 * its own reminder's JSON in its tap intent; one shared PendingIntent would give both taps the
	 * same reminder.
	 */
	@Test
	public void receiverKeepsRepeatingRemindersAndGivesEachNotificationItsOwnReminder() throws Exception {
		// Only the application is initialised here and no activity is launched, as when an alarm
		// wakes the app.
		Re4ctorApplication app = (Re4ctorApplication) RuntimeEnvironment.getApplication();
		app.initRe4ctor();
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		freshManager();
		// the icon colour set in an earlier process: the receiver's new process has only the stored one
		LocalNotificationHelper.setNotificationIcon(com.drabevan.lclib.R.drawable.lclib_notification_icon, "#3366CC");
		Field color = LocalNotificationHelper.class.getDeclaredField("notificationIconColor");
		color.setAccessible(true);
		color.set(null, -1);
		LocalNotificationManager manager = LocalNotificationManager.getInstance();
		for (String text : new String[] {"first", "second"}) {
			LocalNotification ln = new LocalNotification();
			ln.setAlertBody(text);
			ln.setSurveyId("s");
			// A fire date of now, so both alarms are due when fired below.
			ln.setFireDate(Calendar.getInstance());
			ln.setRepeatInterval("first".equals(text) ? 3600000 : 0);
			manager.scheduleLocalNotification(ln);
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Firing every scheduled alarm, then idling once, lets both receivers post their
		// notifications.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(alarm);
		}
		shadowOf(Looper.getMainLooper()).idle();

		List<LocalNotification> left = manager.getScheduledLocalNotifications();
		assertEquals(1, left.size());
		assertEquals("first", left.get(0).getAlertBody());
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, shown.size());
		for (Notification n : shown) {
			assertEquals(0xFF3366CC, n.color);
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
					LocalNotification.fromJSONString(tap.getStringExtra(LocalNotificationManager.EXTRA_NOTIFICATION_JSON)).getAlertBody());
		}
		// Each fired reminder adds one entry to the notification center list.
		assertEquals(2, LumiCompassLibNotificationList.getInstance().getNotificationList().length());
	}

	@Test
	public void reminderWithoutAFireDateKeepsItsOtherFields() {
		// The JSON has a request code and text but no fire date, which must parse to a null date
		// rather than fail.
		LocalNotification undated = LocalNotification.fromJSONString("{\"requestCode\": 3, \"alertBody\": \"no date\"}");
		assertNull(undated.getFireDate());
		// Round trip through toJSON and the JSONObject constructor: the null date must survive
		// without dropping the other fields.
		LocalNotification copy = new LocalNotification(undated.toJSON());
		assertEquals("no date", copy.getAlertBody());
		assertEquals(3, copy.getRequestCode());
		assertNull(copy.getFireDate());
	}
}
