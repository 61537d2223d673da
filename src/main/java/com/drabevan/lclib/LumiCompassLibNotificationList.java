/*
 * Keeps the app's notification-center history as a JSON array of entries in one private file, and
 * keeps a storage-period setting in a separate settings store. Every public method that reads or
 * writes the list takes the static OBJECT_LOCK, loads the whole array through
 * getNotificationListData, changes it in memory and writes it back with saveNotificationListData,
 * so two writers cannot interleave their read-modify-write steps. The three store methods and
 * validateCurrentNotifications fire the notificationCenterUpdate hook after releasing the lock.
 * The storage period is looked up in the current section of the ReactorController given through
 * setReactorController, then in the settings store, then falls back to one week.
 */
package com.drabevan.lclib;

import android.content.Context;
import android.util.Log;

import com.drabevan.lclib.reminders.LocalNotification;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiCompassLibNotificationList {

    private static final String NOTIFICATION_LIST_DIR = "NotificationList";
    /**
     * Despite the .json extension, the file holds a Java-serialized String object rather than
     * plain JSON text, and it lives in the private directory that getDir returns.
     */
    private static final String NOTIFICATION_LIST_FILE = "notification_center_list.json";

    //Notification Types
    private static final String NOTIFICATION_TYPE_PUSH            = "push_notification";
    /**
     * These are the values written to each entry's "type" key, one for each store method below.
     */
    private static final String NOTIFICATION_TYPE_REMINDER = "reminder_notification";
    private static final String NOTIFICATION_TYPE_LOCATION = "location_notification";

    /**
     * The lock is static and guards every read and write of the list file made by this class.
     */
    private static final Object OBJECT_LOCK = new Object();

    /**
     * Only setReactorController sets this field; while it is null, the storage-period methods skip
     * the section and use the stored or default value.
     */
    private ReactorController reactorController;

    //Notification center settings storage
    private static final String NOTIFICATION_SETTINGS_FILE = "notification_settings";
    /**
     * The same key names the section property and the copy kept in the notification_settings
     * store.
     */
    private static final String NOTIFICATION_SETTING_STORAGE_PERIOD = "notification_storage_period";

    private static final String TAG = "LCNotificationList";

    /**
     * The JVM creates INSTANCE once, when getInstance first touches this nested class.
     */
    private static class LumiCompassLibNotificationListHolder {
        public static final LumiCompassLibNotificationList INSTANCE = new LumiCompassLibNotificationList();
    }

    public static LumiCompassLibNotificationList getInstance() {
        return LumiCompassLibNotificationListHolder.INSTANCE;
    }

    /**
     * The folder is resolved again on each call, and createNotificationListFolder recreates it if
     * it has been removed in the meantime.
     */
    private File getNotificationListFile() {
        File notificationListFolder = createNotificationListFolder();
        return new File(notificationListFolder, NOTIFICATION_LIST_FILE);
    }

    private File createNotificationListFolder() {
        final File moduleFolder;

        try {
            moduleFolder = Re4ctorApplication.currentApp.getDir(NOTIFICATION_LIST_DIR, Context.MODE_PRIVATE);

            if (!moduleFolder.exists()) {
                moduleFolder.mkdirs();
            }
            return moduleFolder;
        }
        catch (Exception ex) {
            // If getDir throws (for example when currentApp is not yet set), this falls back to a
            // path relative to the process working directory.
            return new File(NOTIFICATION_LIST_DIR);
        }
    }

    private void saveNotificationListData(JSONArray notificationArray) {

        try {
            File notificationListFile = getNotificationListFile();

            // Writes the array as one serialized String and overwrites the previous file, so
            // getNotificationListData must read it back with an ObjectInputStream. Failures are
            // only printed, and the caller gets no signal.
            try (ObjectOutputStream outstream = new ObjectOutputStream(new FileOutputStream(notificationListFile))) {
                outstream.writeObject(notificationArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONArray getNotificationListData() {

        // The array starts empty, so a missing, unreadable or unparseable file all give an empty
        // array rather than null. A store that runs after such a read writes a list that holds
        // only its new entry.
        JSONArray json = new JSONArray();

        String jsonString = null;

        try {
            File notificationListFile = getNotificationListFile();

            if (notificationListFile.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(notificationListFile))) {
                    // The cast matches saveNotificationListData, which writes a String. Any other
                    // object type throws ClassCastException, which the catch below logs.
                    jsonString = (String) in.readObject();
                }
            } else {
                Console.println("File " + NOTIFICATION_LIST_FILE + " does not exist");
            }

        } catch (Exception e) {
            Console.println("Could not load notification list data file", e);
        }

        if (jsonString != null) {
            try {
                json = new JSONArray(jsonString);
            } catch (JSONException e) {
                Console.println("Could not parse notification list string as json", e);
            }
        }

        return json;

    }

    /**
     * Returns a fresh array parsed from the file, so changes made to it are not saved.
     */
    public JSONArray getNotificationList() {
        synchronized (OBJECT_LOCK) {
            return getNotificationListData();
        }
    }

    public void deleteNotificationListData() {
        synchronized (OBJECT_LOCK) {

            try {

                File notificationListFile = getNotificationListFile();

                if (notificationListFile.exists()) {
                    // After the file is deleted, reads return an empty array until the next store
                    // creates the file again.
                    notificationListFile.delete();
                }
            } catch (Exception e) {
                Console.println("Could not delete notification list file", e);
            }

        } //end synch
    } //end method


    /**
     * Get the number of notifications where the is_read key is either absent or is false
     * @return
     */
    public int getNumberOfNewNotifications() {
        synchronized (OBJECT_LOCK) {
            JSONArray notificationArray = getNotificationListData();
            int newNotifications = 0;
            try {
                // Archived entries are counted too, because only is_read is checked. Example:
                // entries whose is_read is true, absent and false give a count of 2.
                for (int i = 0; i < notificationArray.length(); i++) {
                    JSONObject notificationJsonObject = notificationArray.getJSONObject(i);
                    if (!notificationJsonObject.optBoolean("is_read", false)) {
                        newNotifications++;
                    }
                }
            } catch (JSONException e) {
                // An element that is not an object stops the loop, and the count reached so far is
                // returned.
                e.printStackTrace();
            }

            return newNotifications;
        } //end synch
    }

    /**
     * Tag all the notifications in the list as read.
     */
    public void setAllNotificationsRead() {
        synchronized (OBJECT_LOCK) {
            JSONArray notificationArray = getNotificationListData();
            try {
                for (int i = 0; i < notificationArray.length(); i++) {
                    JSONObject notificationJsonObject = notificationArray.getJSONObject(i);
                    if (!notificationJsonObject.optBoolean("is_read", false)) {
                        notificationJsonObject.put("is_read", true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The array is saved even when the loop stopped on a bad element, which keeps the
            // flags already set.
            saveNotificationListData(notificationArray);
        } //end synch
    }

    /**
     * Stores a received push notification in the notification center list
     * @param jsonDataString - A push notification payload
     * @throws org.json.JSONException
     */
    public void storePushNotificationData(String jsonDataString) throws JSONException {
        synchronized (OBJECT_LOCK) {
            Console.println("storing push notification in notification list");
            // Parse errors propagate as JSONException before anything is stored. The text comes
            // from aps.alert, either as a string or as the body of an alert object, and a
            // c2dm.text value replaces it when present. Example:
            // {"aps":{"alert":"Hi"},"c2dm":{"text":"Hello"}} stores "Hello".
            JSONObject jsonObjectPayload = new JSONObject(jsonDataString);
            JSONObject apsObject = jsonObjectPayload.optJSONObject("aps");
            String text = null;
            if (apsObject != null) {
                // Unlike opt, get throws JSONException when aps has no alert, so such a payload is
                // not stored; getString likewise requires a body inside an object alert.
                Object alertObject = apsObject.get("alert");
                if (alertObject instanceof JSONObject) {
                    JSONObject alertObjectJson = (JSONObject)alertObject;
                    text = alertObjectJson.getString("body");
                } else if (alertObject instanceof String) {
                    text = (String)alertObject;
                }
            }
            long timestamp = System.currentTimeMillis();

            JSONObject customObject = jsonObjectPayload.optJSONObject("c2dm");
            String notificationText = null;
            if (customObject != null) {
                notificationText = customObject.optString("text", null);
            }
            notificationText = notificationText != null ? notificationText : text;
            JSONArray notificationArray = getNotificationListData();

            JSONObject notificationJsonObject = new JSONObject();
            notificationJsonObject.put("timestamp", timestamp);
            // If neither source gave any text, put with a null value leaves the text key out of
            // the entry.
            notificationJsonObject.put("text", notificationText);
            notificationJsonObject.put("is_read", false);

            notificationJsonObject.put("type", NOTIFICATION_TYPE_PUSH);
            notificationArray.put(notificationJsonObject);

            saveNotificationListData(notificationArray);
        } //end synch
        // The hook fires after the synchronized block, so its handlers run without holding
        // OBJECT_LOCK. It does not fire if a JSONException propagated above.
        throwNotificationUpdateHook();
    }

    /**
     * Stores a sent reminder notification in the notification center list
     * @param localNotification - A reminder notification
     * @throws org.json.JSONException
     */
    public void storeLocalNotificationData(LocalNotification localNotification) throws JSONException {
        synchronized (OBJECT_LOCK) {
            Console.println("storing local notification in notification list");
            long timestamp = System.currentTimeMillis();
            String text = localNotification.getAlertBody();
            String surveyId = localNotification.getSurveyId();
            // Reminder entries have the same fields as push entries, plus survey_id taken from the
            // LocalNotification.
            JSONArray notificationArray = getNotificationListData();

            JSONObject notificationJsonObject = new JSONObject();
            notificationJsonObject.put("timestamp", timestamp);
            notificationJsonObject.put("text", text);
            notificationJsonObject.put("is_read", false);
            notificationJsonObject.put("type", NOTIFICATION_TYPE_REMINDER);
            notificationJsonObject.put("survey_id", surveyId);
            notificationArray.put(notificationJsonObject);

            saveNotificationListData(notificationArray);
        } //end synch
        throwNotificationUpdateHook();
    }

    /**
     * Stores a received location based notification in the notification center list
     * @param text The text to show in the notification center list
     * @throws JSONException
     */
    public void storeLocationNotificationData(String text, String surveyId) throws JSONException {
        // The entry has the same shape as a reminder entry, but the text and survey id come
        // straight from the caller.
        synchronized (OBJECT_LOCK) {
            Console.println("storing location notification in notification list");
            long timestamp = System.currentTimeMillis();

            JSONArray notificationArray = getNotificationListData();

            JSONObject notificationJsonObject = new JSONObject();
            notificationJsonObject.put("timestamp", timestamp);
            notificationJsonObject.put("text", text);
            notificationJsonObject.put("is_read", false);
            notificationJsonObject.put("type", NOTIFICATION_TYPE_LOCATION);
            notificationJsonObject.put("survey_id", surveyId);
            notificationArray.put(notificationJsonObject);

            saveNotificationListData(notificationArray);
        } //end synch
        throwNotificationUpdateHook();
    }

    public DateFormat getDateFormat() {
        // Builds a new formatter on each call, with a medium date and a short time in the device's
        // default locale.
        return SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
    }

    private void throwNotificationUpdateHook() {

        // The parameter map is empty, so listeners learn only that the list changed. The code
        // reads the static ReactorController.reactorController rather than the field set by
        // setReactorController, and does nothing if it or its hook manager is null.
        HashMap<String, Object> hookParameters = new HashMap<String, Object>();
        if (null != ReactorController.reactorController && null != ReactorController.reactorController.getHookManager()) {
            ReactorController.reactorController.getHookManager().throwHook("notificationCenterUpdate", hookParameters);
        }
    }

    public void storeStoragePeriod() {
        // Copies the current section's period value into the settings store, so getStoragePeriod
        // can still find it when no section is available. The method does nothing if any link in
        // the chain is null.
        if (reactorController != null
                && reactorController.getCurrentSection() != null
                && reactorController.getCurrentSection().getPropertyValue(NOTIFICATION_SETTING_STORAGE_PERIOD) != null) {
            setPersistentProperty(NOTIFICATION_SETTING_STORAGE_PERIOD, reactorController.getCurrentSection().getPropertyValue(NOTIFICATION_SETTING_STORAGE_PERIOD));
        }
    }

    /**
     * Gets the notification period setting. If it has not been set, returns the default of one week
     * @return
     */
    public int getStoragePeriod() {
        // The value -1 marks "not found" at each step: the section's int parameter is tried first,
        // then the stored string, then one week in milliseconds (7*24*60*60*1000 = 604800000,
        // which fits in an int). A stored value that is not an integer makes parseInt throw
        // NumberFormatException out of this method.
        int notificationPeriod = -1;
        if (reactorController != null && reactorController.getCurrentSection() != null) {
            notificationPeriod = reactorController.getCurrentSection().getIntParameter(NOTIFICATION_SETTING_STORAGE_PERIOD, -1);
        }
        if (notificationPeriod == -1) {
            //try to read the value from settings file
            String storedPeriodSetting = getPersistentProperty(NOTIFICATION_SETTING_STORAGE_PERIOD);
            if (storedPeriodSetting != null) {
                notificationPeriod = Integer.parseInt(storedPeriodSetting);
            } else {
                notificationPeriod = 7 * 24 * 60 * 60 * 1000; //1 week
            }
        }
        return notificationPeriod;
    }

    private void setPersistentProperty(String key, String value) {
        // Each call creates a new StorageManager and loads the file. A missing file is only
        // logged, and the value is still set.
        StorageManager notificationStorage = new StorageManager(NOTIFICATION_SETTINGS_FILE);
        try {
            notificationStorage.loadPersistentProperties();
        } catch (IOException e) {
            Console.println("ERROR: No notification settings file created yet.");

        }
        notificationStorage.setPersistentProperty(key, value, true);
    }

    private String getPersistentProperty(String key) {
        // The caller treats a null result as "not stored" and falls back to the default.
        StorageManager notificationStorage = new StorageManager(NOTIFICATION_SETTINGS_FILE);
        try {
            notificationStorage.loadPersistentProperties();
        } catch (IOException e) {
            Console.println("ERROR: No notification settings file created yet.");
        }
        return notificationStorage.getPersistentProperty(key);
    }


    public void setReactorController(ReactorController reactorController) {
        this.reactorController = reactorController;
    }


    /**
     * Checks all the notifications and tags the ones with time stamps more than the notification storage period setting ago as archived
     */
    public void validateCurrentNotifications() {
        synchronized (OBJECT_LOCK) {
            int storagePeriod = getStoragePeriod();
            // A period of 0 or less skips archiving entirely, and the file is neither read nor
            // written.
            if (storagePeriod > 0) {
                JSONArray notificationArray = getNotificationListData();
                for (int i = 0; i < notificationArray.length(); i++) {
                    try {
                        JSONObject notification = notificationArray.getJSONObject(i);
                        // optLong gives 0 for a missing or non-numeric timestamp, so that entry's
                        // age is the whole current epoch time and it gets archived.
                        long storedTime = notification.optLong("timestamp");
                        long age = System.currentTimeMillis() - storedTime;
                        // Example: with the one-week period of 604800000 ms, an entry eight days
                        // old has an age of 691200000 and is tagged. Entries are only tagged and
                        // are not removed here.
                        if (age > storagePeriod) {
                            //tag the notification as archived
                            notification.put("archived", true);
                        }
                    } catch (JSONException e) {
                        // not a proper notification object in the list
                        Log.d(TAG, "Could not get notification item.");
                    }
                }
                saveNotificationListData(notificationArray);
            }
        }
        // The hook fires even when the period check skipped the update.
        throwNotificationUpdateHook();
    }
}
