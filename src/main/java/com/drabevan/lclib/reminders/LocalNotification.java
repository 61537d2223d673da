/*
 * Holds one scheduled reminder's settings and fire time, and converts them to and from JSON with
 * matching keys so the reminder can be stored as text and rebuilt. fromJSONString wraps that round
 * trip for a raw string. The fire time is kept in the private NotificationDate as epoch
 * milliseconds plus one fixed zone offset, and those two numbers are what get serialized and
 * turned back into a Calendar.
 */
package com.drabevan.lclib.reminders;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification {

    public static final String NOTIFICATION_TYPE_NOTIFICATION = "notification";
    public static final String NOTIFICATION_TYPE_ALERT = "alert";
    private int requestCode;
    private String alertTitle;
    private String alertBody;
    private String sectionId;
    private String surveyId;

    private String notificationId;

    /**
     * This default applies only to the no-argument constructor. The JSON constructor replaces it,
     * with an empty string if notificationType is absent.
     */
    private String notificationType = NOTIFICATION_TYPE_NOTIFICATION;
    private NotificationDate fireDate;

    private boolean isVibrate = true;
    private boolean isPlaySound = true;

    private boolean alwaysShow = false;

    private long repeatInterval = 0; // frequency of repeating in milliseconds if given


    public LocalNotification() {
        super();
    }

    /**
     * Missing keys take the opt defaults: 0 for requestCode, empty strings for the text fields,
     * true for vibrate and sound, false for alwaysShow and 0 for repeatInterval. A string that
     * toJSON left out because it was null therefore comes back as an empty string.
     */
    public LocalNotification(JSONObject object) {
        super();
        setRequestCode( object.optInt("requestCode") );
        setAlertTitle( object.optString("alertTitle") );
        setAlertBody( object.optString("alertBody") );
        setSectionId( object.optString("sectionId") );
        setSurveyId(object.optString("surveyId"));
        setNotificationType( object.optString("notificationType") );

        setVibrate( object.optBoolean("isVibrate", true) );
        setPlaySound( object.optBoolean("isPlaySound", true) );
        setAlwaysShow( object.optBoolean("alwaysShow", false) );
        setRepeatInterval( object.optLong("repeatInterval", 0) );
        setNotificationId(object.optString("notificationId"));

        // fireDate is set only when both timeStamp and timezoneOffset are present. Otherwise the
        // exception is swallowed and the date stays null, which matches toJSON omitting both keys
        // when there is no date.
        try {
            long timestamp = object.getLong("timeStamp");
            int timezoneOffset = object.getInt("timezoneOffset");
            NotificationDate d = new NotificationDate();
            d.setDate(timestamp, timezoneOffset);
            this.fireDate = d;
        }
        catch (JSONException e) {
        }

    }

    /**
     * Returns null when the string is not a JSON object, so callers must check the result.
     */
    public static LocalNotification fromJSONString(String jsonString) {
        LocalNotification localNotification = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            localNotification = new LocalNotification(json);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return localNotification;
    }


    /**
     * Returns null if any put fails. Without a fire date the time keys are left out.
     */
    public JSONObject toJSON() {

        JSONObject json = new JSONObject();

        try {

            json.put("requestCode", requestCode);
            // put with a null value removes the key, so unset strings are absent from the output.
            json.put("alertTitle", alertTitle);
            json.put("alertBody", alertBody);
            json.put("sectionId", sectionId);
            json.put("surveyId", surveyId);
            json.put("notificationType", notificationType);
            if (fireDate != null) {
                json.put("timeStamp", fireDate.timeStamp);
                json.put("timezoneOffset", fireDate.timezoneOffset);
            }
            json.put("isVibrate", isVibrate);
            json.put("isPlaySound", isPlaySound);
            json.put("alwaysShow", alwaysShow);
            json.put("repeatInterval", repeatInterval);
            json.put("notificationId", notificationId);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }


        return json;

    }


    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Each call builds a new Calendar in a fixed-offset GMT zone, so changing the returned
     * Calendar does not change the stored date.
     */
    public Calendar getFireDate() {
        return fireDate == null ? null : fireDate.getDate();
    }

    /**
     * The argument must not be null, and its zone is reduced to the offset in effect at that
     * instant.
     */
    public void setFireDate(Calendar fireDate) {
        NotificationDate d = new NotificationDate();
        d.setDate(fireDate);
        this.fireDate = d;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getAlertBody() {
        return alertBody;
    }

    public void setAlertBody(String alertBody) {
        this.alertBody = alertBody;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public boolean isVibrate() {
        return isVibrate;
    }

    public void setVibrate(boolean isVibrate) {
        this.isVibrate = isVibrate;
    }

    public boolean isPlaySound() {
        return isPlaySound;
    }

    public void setPlaySound(boolean isPlaySound) {
        this.isPlaySound = isPlaySound;
    }

    public boolean getAlwaysShow() {
        return alwaysShow;
    }

    public void setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * This is an inner class, and toJSON reads its two fields directly.
     */
    private class NotificationDate {

        long timeStamp;
        int timezoneOffset;

        void setDate(Calendar c) {
            long timeStamp = c.getTimeInMillis();
            TimeZone tz = c.getTimeZone();
            // Uses the zone's offset at the fire time. getDate then rebuilds the Calendar with that
            // fixed offset instead of the original zone.
            int timezoneOffset = tz.getOffset(timeStamp);
            setDate(timeStamp, timezoneOffset);
        }

        void setDate(long timeStamp, int timezoneOffset) {
            this.timeStamp = timeStamp;
            this.timezoneOffset = timezoneOffset;
        }

        Calendar getDate() {
            // Splits the offset into hours and minutes to build a GMT±hh:mm id. Example: 19800000
            // ms gives hour 5 and min 1800000/60000 = 30, so GMT+05:30; -12600000 gives hour 3 and
            // min 30, so GMT-03:30, with abs removing the sign that the division keeps.
            int hour = Math.abs(timezoneOffset / (60 * 60 * 1000));
            int min = Math.abs((timezoneOffset % (60 * 60 * 1000)) / (60 * 1000));
            String gmt = "GMT" + ((timezoneOffset < 0) ? "-" : "+");
            gmt += ((hour < 10) ? "0" : "") + hour;
            gmt += ":";
            gmt += ((min < 10) ? "0" : "") + min;
            TimeZone tz = TimeZone.getTimeZone(gmt);
            // Only the zone is fixed here; the instant comes from timeStamp, so the fields read
            // from c are the wall-clock time at that offset.
            Calendar c = Calendar.getInstance(tz);
            c.setTimeInMillis(timeStamp);
            return c;
        }


    }

}
