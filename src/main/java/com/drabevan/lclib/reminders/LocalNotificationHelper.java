/*
 * Static helpers that turn LocalNotification objects into Android alarms and visible
 * notifications, and that persist reminder data. setAlarm registers a broadcast PendingIntent,
 * keyed by the reminder's request code, that carries the reminder's JSON to
 * LumiCompassOnAlarmReceiver. cancelAlarm builds the same key to remove it, and showNotification
 * builds and posts the notification. The icon id and colour are cached in static fields, where -1
 * means unknown, and mirrored in the reminder_settings store, which also holds the reminder list
 * written by storeLocalNotifications and read by loadLocalNotifications.
 */
package com.drabevan.lclib.reminders;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dorvovik.Console;
import com.dorvovik.StorageManager;
import com.dorvovik.content.StyleClass;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalNotificationHelper {

    /**
     * The icon resource id for showing notification in list
     */
    private static int appIconResourceId = -1;
    /**
     * The value -1 means not loaded yet; showNotification refills it from the store.
     */
    private static int notificationIconColor = -1;

    public static final String LOCAL_NOTIFICATION_CHANNEL_ID = "LocalNotification";
    public static final String PROPERTY_ICON_RESOURCE_ID = "icon_resource_id";
    public static final String PROPERTY_ICON_COLOR = "icon_color";
    public static final String PROPERTY_PERSISTENT_REMINDERS = "persistent_reminders";
    public static final String REMINDER_SETTINGS_FILE = "reminder_settings";

    /**
     * The colour string is parsed by StyleClass.parseColor and stored as decimal text, then the
     * icon id is set as well.
     */
    public static void setNotificationIcon(int resourceId, String color) {
        notificationIconColor = (int) StyleClass.parseColor(color, null);
        setPersistentProperty(PROPERTY_ICON_COLOR, String.valueOf(notificationIconColor));
        setNotificationIcon(resourceId);
    }

    public static void setNotificationIcon(int resourceId) {
        appIconResourceId = resourceId;
        setPersistentProperty(PROPERTY_ICON_RESOURCE_ID, String.valueOf(resourceId));
    }

    /**
     * Reads only the store and does not consult the static cache.
     */
    public static String getNotificationIcon() {
        return getPersistentProperty(PROPERTY_ICON_RESOURCE_ID);
    }

    /**
     * Returns -1 when no colour is stored or the stored text is not an integer.
     */
    public static int getNotificationIconColor() {
        String colorStr = getPersistentProperty(PROPERTY_ICON_COLOR);
        if (colorStr != null) {
            try {
                return Integer.valueOf(colorStr);
            } catch (NumberFormatException e) {
                Console.println("Could not parse color for notification icon " + colorStr, e);
            }
        }
        return -1;
    }

    static void setAlarm(Context context, LocalNotification localNotification) {

        int requestCode = localNotification.getRequestCode();

        // The JSON constructor yields 0 when requestCode is absent, and such reminders are not
        // scheduled.
        if (requestCode == 0) {

            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later without the exact-alarm permission, the method returns
            // without scheduling or logging, so the caller gets no signal.
            if (!alarmManager.canScheduleExactAlarms()) {
                // App doesn't have permission to set exact alarms
                return;
            }
        }
        Intent intent = new Intent(context, LumiCompassOnAlarmReceiver.class);
        // The reminder travels as JSON text in the intent extra. toJSON must not return null here
        // and the fire date must be set, or a NullPointerException follows.
        intent.putExtra(LocalNotificationManager.EXTRA_NOTIFICATION_JSON, localNotification.toJSON().toString());
        // The request code keys this PendingIntent, and cancelAlarm must pass the same code to
        // reach it.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE);

        // A positive interval in milliseconds creates a repeating alarm that starts at the fire
        // time. Otherwise a single exact alarm is set that may also fire while the device is idle.
        if (localNotification.getRepeatInterval() > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, localNotification.getFireDate().getTimeInMillis(), localNotification.getRepeatInterval(), sender);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, localNotification.getFireDate().getTimeInMillis(), sender);
        }

        Console.println("Alarm scheduled at " + localNotification.getFireDate().getTime() + " with request code: " + requestCode);

    }

    static void cancelAlarm(Context context, int requestCode) {

        Console.println("Trying to cancel alarm with request code " + requestCode);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Extras are not part of PendingIntent matching, so an intent naming only the receiver
        // class finds the one setAlarm created with the same request code.
        Intent intent = new Intent(context, LumiCompassOnAlarmReceiver.class);

        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(sender);

    }

    static void showNotification(LocalNotification localNotification, Context context, Intent notificationServiceIntent) {
        CharSequence appLabel = context.getApplicationInfo().loadLabel(context.getPackageManager());
        System.out.println("alertbody " + localNotification.getAlertBody());

        // Only a successfully parsed stored icon id is cached; the placeholder is not
        int iconResourceId = appIconResourceId;
        if (iconResourceId == -1) {
            String appIconResourceString = getPersistentProperty(PROPERTY_ICON_RESOURCE_ID);
            if (appIconResourceString != null) {
                try {
                    iconResourceId = appIconResourceId = Integer.valueOf(appIconResourceString);
                } catch (Exception e) {
                    Console.println("Could not parse icon resource id " + appIconResourceString);
                    iconResourceId = android.R.drawable.ic_menu_info_details;
                }
            } else {
                iconResourceId = android.R.drawable.ic_menu_info_details;
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LOCAL_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(iconResourceId)
                .setContentTitle(appLabel.toString())
                .setContentText(localNotification.getAlertBody())
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // After a restart of the process only the stored colour is left
        if (notificationIconColor == -1) {
            notificationIconColor = getNotificationIconColor();
        }
        if (notificationIconColor != -1) {
            builder.setColor(notificationIconColor);
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // Only the type "tb-notification" shows the reminder's own title in the expanded view;
        // other types show the app label there as well.
        if (localNotification.getNotificationType().equals("tb-notification")) {
            style.setBigContentTitle(localNotification.getAlertTitle());
        } else {
            style.setBigContentTitle(appLabel.toString());
        }
        style.bigText(localNotification.getAlertBody());

        builder.setStyle(style);
        Notification notification = builder.build();

        // Adds the default sound, vibration and lights plus auto-cancel, so tapping opens
        // notificationServiceIntent and dismisses the notification. The reminder's own vibrate and
        // sound flags are not read here.
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = PendingIntent.getActivity(context, 0, notificationServiceIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.tickerText = localNotification.getAlertBody();

        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The request code is also the notification id, so a later notification with the same code
        // replaces the one on screen.
        mgr.notify(localNotification.getRequestCode(), notification);
    }

    /**
     * Replaces the whole stored list with the given reminders, written as one JSON array string.
     */
    static void storeLocalNotifications(List<LocalNotification> localNotifications) {

        JSONArray localNotificationsJSONArray = new JSONArray();
        for (LocalNotification localNotification : localNotifications) {
            localNotificationsJSONArray.put(localNotification.toJSON());
        }

        setPersistentProperty(PROPERTY_PERSISTENT_REMINDERS, localNotificationsJSONArray.toString());
    }

    static List<LocalNotification> loadLocalNotifications() {
        List<LocalNotification> localNotifications = new LinkedList<LocalNotification>();
        try {
            // When nothing is stored the property is null, which surfaces as the
            // NullPointerException caught below and gives an empty list. An entry that is not an
            // object is skipped, and the rest still load.
            JSONArray localNotificationsJSONArray = new JSONArray( getPersistentProperty(PROPERTY_PERSISTENT_REMINDERS));

            for (int i = 0; i < localNotificationsJSONArray.length(); i++) {

                try {
                    localNotifications.add(new LocalNotification(localNotificationsJSONArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {

        }

        return localNotifications;
    }

    private static void setPersistentProperty(String key, String value) {
        // Each call creates a new StorageManager on reminder_settings and loads it first. A
        // missing file is only logged, and the value is still written.
        StorageManager notificationStorage = new StorageManager(REMINDER_SETTINGS_FILE);
        try {
            notificationStorage.loadPersistentProperties();
        } catch (IOException e) {
            Console.println("ERROR: No reminder settings file created yet.");

        }
        notificationStorage.setPersistentProperty(key, value, true);
    }

    private static String getPersistentProperty(String key) {
        // The store is loaded fresh on every read, so values written by setPersistentProperty are
        // seen without any cache.
        StorageManager notificationStorage = new StorageManager(REMINDER_SETTINGS_FILE);
        try {
            notificationStorage.loadPersistentProperties();
        } catch (IOException e) {
            Console.println("ERROR: No reminder settings file created yet.");
        }
        return notificationStorage.getPersistentProperty(key);
    }


}
