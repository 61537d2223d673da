package com.drabevan.lclib.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.dorvovik.Console;

import org.json.JSONException;

/**
 * Receives the alarm of a scheduled reminder (set by LocalNotificationHelper.setAlarm): shows its
 * notification, which opens the app with the reminder dialog, stores it in the notification center
 * list, and drops a fired one-off reminder from the scheduled ones.
 */
public class LumiCompassOnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String json = intent.getStringExtra(LocalNotificationManager.EXTRA_NOTIFICATION_JSON);
		LocalNotification localNotification = json == null ? null : LocalNotification.fromJSONString(json);
		if (localNotification == null) {
			Console.println("Alarm without a reminder: " + json);
			return;
		}

		// The launch intent brings the app forward; the activity shows the reminder dialog for
		// the flag. The action differs per request code, so the notification's PendingIntent
		// (request code 0, no update flag) is not one made earlier with another reminder's extras.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launchIntent.setAction("com.drabevan.lc.reminders.Reminder." + localNotification.getRequestCode());
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		launchIntent.putExtra(LocalNotificationManager.EXTRA_NOTIFICATION_JSON, json);
		launchIntent.putExtra(LocalNotificationManager.EXTRA_SHOW_REMINDER_FLAG, true);
		LocalNotificationHelper.showNotification(localNotification, context, launchIntent);

		try {
			LumiCompassLibNotificationList.getInstance().storeLocalNotificationData(localNotification);
		} catch (JSONException e) {
			Console.println("Could not store the reminder in the notification list", e);
		}

		// A repeating alarm fires again and stays scheduled; a one-off one is done.
		if (localNotification.getRepeatInterval() == 0) {
			LocalNotificationManager manager = LocalNotificationManager.getInstance();
			for (LocalNotification scheduled : manager.getScheduledLocalNotifications()) {
				if (scheduled.getRequestCode() == localNotification.getRequestCode()) {
					manager.cancelLocalNotification(scheduled);
				}
			}
		}
	}
}
