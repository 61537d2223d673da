/*
 * Keeps a single process-wide list of scheduled local notifications, stores it through
 * LocalNotificationHelper after every change, and sets or cancels the matching system alarms by
 * request code. The constructor creates the notification channel on API 26+, loads the stored list
 * and derives the next free request code from it. Scheduling gives a notification a request code
 * if it has none, adds it, stores the list and then sets its alarm. Cancelling removes matching
 * entries, cancels their alarms and then stores the list. showReminder shows a reminder in an
 * in-app dialog, with optional vibration and sound.
 */
package com.drabevan.lclib.reminders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;

import com.drabevan.lclib.R;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LocalNotificationManager {

	public static final String EXTRA_NOTIFICATION_JSON = "com.drabevan.lc.reminders.NotificationJSON";
	public static final String EXTRA_SHOW_REMINDER_FLAG = "com.drabevan.lc.reminders.ShowReminderFlag";	
	
	private List<LocalNotification> scheduledLocalNotifications;
	private int nextRequestCode;
	private Context managerContext;
	private AlertDialog alertDialog=null;
	
	/**
	 * The instance is built eagerly when the class is first used, so Re4ctorApplication.currentApp
	 * must already be set by then.
	 */
	private static LocalNotificationManager INSTANCE = new LocalNotificationManager();

	
	private LocalNotificationManager(){
		
		Console.println("LocalNotificationManager: Executing singleton constructor!");
		managerContext = Re4ctorApplication.currentApp.getApplicationContext();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library
			
        	CharSequence name = "Local Notification";
	        String description = "Local notifications are used as reminders in surveys.";
	        int importance = NotificationManager.IMPORTANCE_HIGH;
	        NotificationChannel channel = new NotificationChannel(LocalNotificationHelper.LOCAL_NOTIFICATION_CHANNEL_ID, name, importance);
	        channel.setDescription(description);

	        NotificationManager notificationManager = managerContext.getSystemService(NotificationManager.class);
	        notificationManager.createNotificationChannel(channel);
        	
	    }
			
		
		// The list must be loaded before the loop below reads it. For example, stored codes 3 and
		// 7 give nextRequestCode 8, and an empty list leaves it at 1.
		loadLocalNotifications();
		// Iterate over all request ids in ongoing local notifications and make sure we set our request id
		// higher than all existing ones
		
		nextRequestCode = 1;
		
		for (LocalNotification ln : scheduledLocalNotifications) {
			
			if (ln.getRequestCode() >= nextRequestCode)
				nextRequestCode = ln.getRequestCode() + 1;
			
		}
		
		
	}
	
	public static LocalNotificationManager getInstance() {
		
		return INSTANCE;
		
	}
	
	public void scheduleLocalNotification(LocalNotification localNotification) {
		
		// A request code of 0 means none is assigned yet. A nonzero code from the caller is kept
		// as is, even if it equals one already in the list.
		if (localNotification.getRequestCode() == 0)
			localNotification.setRequestCode(nextRequestCode++);
		
		scheduledLocalNotifications.add(localNotification);
    	// The list is stored before the alarm is set, so it already includes this notification
    	// when setAlarm runs.
    	storeLocalNotifications();
    	
		LocalNotificationHelper.setAlarm(managerContext, localNotification);
		
	}
	
	/**
	 * Each notification gets a request code and is added to the list first. The list is stored
	 * only once, and the alarms are set only after that.
	 */
	void scheduleBatch(LocalNotificationBatch batch) {

		for(LocalNotification ln : batch) {
			
			if (ln.getRequestCode() == 0)
				ln.setRequestCode(nextRequestCode++);
			
			scheduledLocalNotifications.add(ln);
			
		}

		// Store in one batch
		storeLocalNotifications();
		
		// Then schedule each one
		for(LocalNotification ln : batch) {
			
			LocalNotificationHelper.setAlarm(managerContext, ln);
			
		}

		
	}

	
	public void cancelLocalNotification(LocalNotification localNotification) {

		Iterator<LocalNotification> it = scheduledLocalNotifications.iterator();

		while (it.hasNext()) {

			LocalNotification scheduledNotification = it.next();

			// The match uses reference identity, so only the exact object held in the list is
			// cancelled. A separate object with equal fields matches nothing.
			if (scheduledNotification == localNotification) {

				// Found it, cancel alarm with referenced requestcode
				LocalNotificationHelper.cancelAlarm(managerContext, scheduledNotification.getRequestCode());
				it.remove();

			}

		}

		storeLocalNotifications();
		
	}
	
	public void cancelAllLocalNotifications() {

		Iterator<LocalNotification> it = scheduledLocalNotifications.iterator();

		while (it.hasNext()) {

			LocalNotification scheduledNotification = it.next();
			LocalNotificationHelper.cancelAlarm(managerContext, scheduledNotification.getRequestCode());
			it.remove();

		}

		// Store the emptied list after all local notifications cancelled.
		storeLocalNotifications();
		
	}
	
	public void cancelLocalNotifications(String surveyId, String sectionId) {

		Iterator<LocalNotification> it = scheduledLocalNotifications.iterator();

		while (it.hasNext()) {

			LocalNotification scheduledNotification = it.next();

			// A null or empty surveyId cancels every notification. sectionId takes no part in the
			// match.
			if ((surveyId == null || surveyId.equals("")) || scheduledNotification.getSurveyId().equals(surveyId)) {

				// Found it, cancel alarm with referenced requestcode
				LocalNotificationHelper.cancelAlarm(managerContext, scheduledNotification.getRequestCode());
				it.remove();

			}

		}


		// Store it again without the cancelled ones
		storeLocalNotifications();
		
	}
	
	
	public void cancelLocalNotificationWithId(String notificationId) {

		Iterator<LocalNotification> it = scheduledLocalNotifications.iterator();

		while (it.hasNext()) {

			LocalNotification scheduledNotification = it.next();

			// Notifications without an id never match. Every entry with this id is cancelled, not
			// just the first one.
			if (scheduledNotification.getNotificationId() != null && 
					scheduledNotification.getNotificationId().equals(notificationId)) {

				// Found it, cancel alarm with referenced requestcode
				LocalNotificationHelper.cancelAlarm(managerContext, scheduledNotification.getRequestCode());
				it.remove();

			}

		}
		
		// Store it again without the cancelled ones
		storeLocalNotifications();

	}
	
	
	public boolean isLocalNotificationScheduled(String notificationId) {

		Iterator<LocalNotification> it = scheduledLocalNotifications.iterator();

		while (it.hasNext()) {

			LocalNotification scheduledNotification = it.next();

			if (scheduledNotification.getNotificationId() != null && 
					scheduledNotification.getNotificationId().equals(notificationId)) {

				// The search stops at the first notification whose id matches.
				return true;
				
			}

		}
		
		return false;

	}
	
	public List<LocalNotification> getScheduledLocalNotifications() {
		
		// Callers get a new list, so adding to it or removing from it leaves the manager's list
		// unchanged. The LocalNotification objects inside are the same ones the manager holds.
		return new LinkedList<LocalNotification>(scheduledLocalNotifications);
		
	}
	
	private void storeLocalNotifications() {

		LocalNotificationHelper.storeLocalNotifications(scheduledLocalNotifications);

	}
		

	private void loadLocalNotifications() {

		scheduledLocalNotifications = LocalNotificationHelper.loadLocalNotifications();

	}
	

	
	

	public void showReminder(LocalNotification ln, Activity activity) {
		
		// Show an alert
		Console.println("showReminder!");
		
		// Only one reminder dialog is tracked. Any earlier one is dismissed first, and an
		// exception from dismissing it is ignored.
		if (alertDialog != null)
		{
			try {alertDialog.dismiss();} catch (Exception e){}
		}
		
		alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(ln.getAlertTitle());
		alertDialog.setMessage(ln.getAlertBody());
		alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		        return;
		    }});
		alertDialog.show();
		
		
		if (ln.isVibrate()) {

			Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null)
				v.vibrate(500);

		}

		if (ln.isPlaySound()) {

			MediaPlayer mp = MediaPlayer.create(activity,
					R.raw.simple_1_ogg);
			// MediaPlayer.create returns null when the resource cannot be prepared, and then no
			// sound is played. The player is released once the sound has played.
			if (mp != null) {
				mp.setOnCompletionListener(player -> player.release());
				mp.start();
			}

		}

	}
	
	

}
