/*
 * Supplies the usage-monitor SDK with the Android notifications it asks for: one persistent
 * service-running notification, plus show/cancel pairs for several setup and permission prompts,
 * each under its own fixed ID. Texts come from the reactor controller's current section when there
 * is one. Otherwise they come from a persistent properties file that storeNotificationTexts fills
 * from that section, and failing that from built-in defaults. Most state is static (controller,
 * storage manager, icon id, colour, channel), so the constructor must run before the static
 * setters or any text lookup touch storageManager. Every notification goes through
 * buildNotification, which on Android O and later registers one shared channel on first use.
 */
package com.privanix.quavatix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.StorageManager;
import com.quavatix.usagemonitor.android.UMNotificationProvider;
import com.quavatix.usagemonitor.android.UMSDK;

import java.io.IOException;

/**
 * The SDK calls the show/cancel methods and passes in a Context, which is used only to reach the
 * system NotificationManager and to build PendingIntents.
 */
public class QuavaTixNotificationProvider implements UMNotificationProvider {
    private static final String TAG = "RMNProvider";

    /**
     * IDs 1 to 9 are all different, so reposting a prompt replaces only its own earlier copy and
     * each cancel removes only its own. ID 1 is also handed to the SDK for the service
     * notification and reused by updateServiceNotification.
     */
    private final static int APP_RUNNING_NOTIFICATION_ID = 1;
    private final static int CERTIFICATE_INSTALLATION_NOTIFICATION_ID = 2;
    private final static int VPN_PERMISSION_NOTIFICATION_ID = 3;
    private final static int VPN_FATAL_ERROR_NOTIFICATION_ID = 4;
    private final static int USAGE_STATS_NOTIFICATION_ID = 5;
    private final static int ACCESSIBILITY_NOTIFICATION_ID = 6;
    private final static int GRANT_PERMISSIONS_NOTIFICATION_ID = 7;
    private final static int PLEASE_OPEN_APP_NOTIFICATION_ID = 8;
    private final static int GRANT_INSTALLED_APPS_PERMISSION_NOTIFICATION_ID = 9;

    /**
     * The builder and the channel created in createNotificationChannels both use this id, so on O
     * and later notifications land in that channel.
     */
    private final static String MAIN_CHANNEL_ID = "com.privanix.quavatix.main_channel";

    /**
     * getPendingIntentForApp sets these action strings on the launch intent so the opened activity
     * can tell which prompt was tapped. They are package-private so other classes in the package
     * can compare against them.
     */
    static final String INSTALL_CERTIFICATE = "INSTALL_CERTIFICATE";
    static final String ENABLE_ACCESSIBILITY = "ENABLE_ACCESSIBILITY";
    static final String ENABLE_USAGE_STATS = "ENABLE_USAGE_STATS";
    static final String GRANT_PERMISSIONS = "GRANT_PERMISSIONS";
    static final String PLEASE_OPEN_APP = "PLEASE_OPEN_APP";
    static final String GRANT_INSTALLED_APPS_PERMISSION = "GRANT_INSTALLED_APPS_PERMISSION";

    /**
     * Key under which setNotificationIconResourceId saves the icon id as a decimal string, and
     * which the constructor reads back.
     */
    private static final String REALITY_MINE_NOTIFICATION_RESOURCE_ID =
            "reality-mine-notification-resource-id";

    /**
     * Name of the persistent properties file where the notification texts defined in the reactor
     * and the notification icon resource id are stored.
     */
    private static final String REALITY_MINE_NOTIFICATION_SETTINGS_FILE = "rm_notification_settings";

    /**
     * Each text key does two jobs: it is the style-string key looked up in the section and the
     * property name in the settings file. The matching _DEFAULT constant is used when neither
     * source supplies a value.
     */
    private static final String REALITY_MINE_NOTIFICATION_CHANNEL_NAME =
            "reality-mine-notification-channel-name";
    private static final String REALITY_MINE_NOTIFICATION_CHANNEL_NAME_DEFAULT =
            "QuavaTix notifications";

    private static final String REALITY_MINE_SERVICE_NOTIFICATION_TITLE =
            "reality-mine-service-notification-title";
    private static final String REALITY_MINE_SERVICE_NOTIFICATION_TITLE_DEFAULT =
            "QuavaTix service";

    private static final String REALITY_MINE_SERVICE_NOTIFICATION_DESCRIPTION =
            "reality-mine-service-notification-description";
    private static final String REALITY_MINE_SERVICE_NOTIFICATION_DESCRIPTION_DEFAULT =
            "Service Running";

    private static final String REALITY_MINE_VPN_PERMISSION_NOTIFICATION_TITLE =
            "reality-mine-vpn-permission-notification-title";
    private static final String REALITY_MINE_VPN_PERMISSION_NOTIFICATION_TITLE_DEFAULT =
            "VPN not connected";

    private static final String REALITY_MINE_VPN_PERMISSION_NOTIFICATION_DESCRIPTION =
            "reality-mine-vpn-permission-notification-description";
    private static final String REALITY_MINE_VPN_PERMISSION_NOTIFICATION_DESCRIPTION_DEFAULT =
            "Tap to reconnect";

    private static final String REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_TITLE =
            "reality-mine-vpn-fatal-error-notification-title";
    private static final String REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_TITLE_DEFAULT =
            "VPN failure";

    private static final String REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_DESCRIPTION =
            "reality-mine-vpn-fatal-error-notification-description";
    private static final String REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_DESCRIPTION_DEFAULT =
            "Please restart your device";

    private static final String REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_TITLE =
            "reality-mine-install-certificate-notification-title";
    private static final String REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_TITLE_DEFAULT =
            "VPN certificate ready to install";

    private static final String REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_DESCRIPTION =
            "reality-mine-install-certificate-notification-description";
    private static final String REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_DESCRIPTION_DEFAULT =
            "Tap to install certificate";

    private static final String REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_TITLE =
            "reality-mine-accessibility-permission-notification-title";
    private static final String REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_TITLE_DEFAULT =
            "Enable accessibility";

    private static final String REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_DESCRIPTION =
            "reality-mine-accessibility-permission-notification-description";
    private static final String REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_DESCRIPTION_DEFAULT =
            "Please enable accessibility";

    private static final String REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_TITLE =
            "reality-mine-usage-stats-permission-notification-title";
    private static final String REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_TITLE_DEFAULT =
            "Usage stats";

    private static final String REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_DESCRIPTION =
            "reality-mine-usage-stats-permission-notification-description";
    private static final String REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_DESCRIPTION_DEFAULT =
            "Please enable usage stats";

    private static final String REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_TITLE =
            "reality-mine-android-permissions-notification-title";
    private static final String REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_TITLE_DEFAULT =
            "Permissions";

    private static final String REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_DESCRIPTION =
            "reality-mine-android-permissions-notification-description";
    private static final String REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_DESCRIPTION_DEFAULT =
            "Please grant permissions";

    private static final String REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_TITLE =
            "reality-mine-please-open-app-notification-title";
    private static final String REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_TITLE_DEFAULT =
            "Continue study";

    private static final String REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_DESCRIPTION =
            "reality-mine-please-open-app-notification-description";
    private static final String REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_DESCRIPTION_DEFAULT =
            "Please tap to open the app";


    private static final String REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_DESCRIPTION =
            "reality-mine-report-installed-apps-notification-description";
    private static final String REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_DESCRIPTION_DEFAULT =
            "Please grant permission to share information about installed apps";

    private static final String REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_TITLE =
            "reality-mine-report-installed-apps-notification-title";
    private static final String REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_TITLE_DEFAULT =
            "Installed apps";

    /**
     * Built on the first O+ build and then cached for the life of the process. The channel name is
     * read only at that moment, so a later text change does not rename it through this code.
     */
    private static NotificationChannel mainNotificationChannel;
    /**
     * Stays -1 until the constructor loads a stored id or setNotificationIconResourceId runs, and
     * is passed unchanged to setSmallIcon.
     */
    private static int notificationIconResourceId = -1;
    /**
     * A hex RRGGBB (or AARRGGBB) colour without '#', parsed later with Color.parseColor.
     */
    private static String notificationIconColor = "000000";

    private Re4ctorApplication reactorApplication;
    /**
     * Static so the static helpers can read it. Every constructor call or setReactorController
     * call replaces it for all instances at once.
     */
    private static ReactorController reactorController;
    /**
     * Assigned only in the constructor. setNotificationIconResourceId and the stored-text branch
     * of getNotificationText both dereference it, so they depend on a constructor having run
     * first.
     */
    private static StorageManager storageManager;

    QuavaTixNotificationProvider(Re4ctorApplication reactorApplication, ReactorController reactorController) {
        this.reactorApplication = reactorApplication;
        QuavaTixNotificationProvider.reactorController = reactorController;
        // The properties must be loaded before the icon id and the stored texts below can be read
        // from them.
        storageManager = getPersistentPropertyStorageManager();
        // The value was written with String.valueOf, so parseInt restores the same int; for
        // example, "42" becomes 42.
        if (storageManager.getPersistentProperty(REALITY_MINE_NOTIFICATION_RESOURCE_ID) != null)
            notificationIconResourceId = Integer.parseInt(storageManager.getPersistentProperty(REALITY_MINE_NOTIFICATION_RESOURCE_ID));
        // Refreshes the stored copies from the current section, if any, so that later lookups made
        // without a section reuse the latest texts.
        storeNotificationTexts();
    }


    /**
     * The SDK pairs this id with getServiceRunningNotification. It must equal the id
     * updateServiceNotification posts under, so an update replaces the notification instead of
     * adding a second one.
     */
    @Override
    public int getServiceRunningNotificationId() {
        return APP_RUNNING_NOTIFICATION_ID;
    }

    @Override
    public Notification getServiceRunningNotification(Context context) {

        PendingIntent openAppIntent;

        // Takes the package manager and package name from the application context, not from the
        // passed context, so a tap always opens this app's launcher activity.
        PackageManager manager = reactorApplication.getApplicationContext().getPackageManager();
        Intent launchIntent = manager.getLaunchIntentForPackage(reactorApplication.getApplicationContext().getPackageName());

        // Request code 0 with the plain launch intent and no action. The prompt intents differ
        // from it by action, so they resolve to separate PendingIntents.
        openAppIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);


        String notificationTitle = getNotificationText(reactorController, REALITY_MINE_SERVICE_NOTIFICATION_TITLE, REALITY_MINE_SERVICE_NOTIFICATION_TITLE_DEFAULT);

        String notificationText = getNotificationText(reactorController, REALITY_MINE_SERVICE_NOTIFICATION_DESCRIPTION, REALITY_MINE_SERVICE_NOTIFICATION_DESCRIPTION_DEFAULT);

        // Passing true makes the notification ongoing, so the user cannot swipe it away and it is
        // not auto-cancelled.
        return buildNotification(context, notificationTitle, notificationText, openAppIntent, true);
    }

    //shows the notification that authorisation is required for the vpn permission
    @Override
    public void showVPNPermissionNotification(Context context, PendingIntent intent) {

        // The SDK supplies the tap action for this prompt, and it is used as given.
        String notificationTitle = getNotificationText(reactorController, REALITY_MINE_VPN_PERMISSION_NOTIFICATION_TITLE, REALITY_MINE_VPN_PERMISSION_NOTIFICATION_TITLE_DEFAULT);

        String notificationText = getNotificationText(reactorController, REALITY_MINE_VPN_PERMISSION_NOTIFICATION_DESCRIPTION, REALITY_MINE_VPN_PERMISSION_NOTIFICATION_DESCRIPTION_DEFAULT);
        Notification vpnPermissionNotification = buildNotification(context, notificationTitle, notificationText, intent, false);
        // setOnlyAlertOnce in buildNotification means that reposting this prompt while it is still
        // showing updates it without alerting again.
        showNotification(context, VPN_PERMISSION_NOTIFICATION_ID, vpnPermissionNotification);
    }

    @Override
    public void cancelVPNPermissionNotification(Context context) {
        // Removes the notification by its id. Cancelling an id that is not showing has no visible
        // effect.
        cancelNotification(context, VPN_PERMISSION_NOTIFICATION_ID);
    }


    //shows the notification for a fatal vpn error.
    @Override
    public void showVpnFatalErrorNotification(Context context) {

        String notificationTitle = getNotificationText(reactorController, REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_TITLE, REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_TITLE_DEFAULT);
        String notificationText = getNotificationText(reactorController, REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_DESCRIPTION, REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_DESCRIPTION_DEFAULT);
        // Passes a null intent, so buildNotification sets no content intent and this notification
        // has no tap action.
        Notification vpnFatalErrorNotification = buildNotification(context, notificationTitle, notificationText, null, false);
        showNotification(context, VPN_FATAL_ERROR_NOTIFICATION_ID, vpnFatalErrorNotification);
    }

    @Override
    public void cancelVpnFatalErrorNotification(Context context) {
        cancelNotification(context, VPN_FATAL_ERROR_NOTIFICATION_ID);
    }

    //shows the notification for the certificate installation.
    @Override
    public void showInstallCertificateNotification(Context context, PendingIntent installIntent) {
        // On Android R and later the SDK's installIntent is ignored; instead the tap opens this
        // app with the INSTALL_CERTIFICATE action. Below R the SDK's intent is used directly.
        PendingIntent intent;
        //for Android R
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
            intent = getPendingIntentForApp(context, INSTALL_CERTIFICATE);
        else
            intent = installIntent;

        String notificationTitle = getNotificationText(reactorController, REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_TITLE, REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_TITLE_DEFAULT);

        String notificationText = getNotificationText(reactorController, REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_DESCRIPTION, REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_DESCRIPTION_DEFAULT);
        Notification installCertificateNotification = buildNotification(context, notificationTitle, notificationText, intent, false);
        showNotification(context, CERTIFICATE_INSTALLATION_NOTIFICATION_ID, installCertificateNotification);
    }

    @Override
    public void cancelInstallCertificateNotification(Context context) {
        cancelNotification(context, CERTIFICATE_INSTALLATION_NOTIFICATION_ID);
    }

    //shows the notification that authorisation is required for accessibility
    @Override
    public void showAccessibilityPermissionNotification(Context context) {

        // The tap opens the app's launcher activity with the ENABLE_ACCESSIBILITY action, and the
        // launched activity is left to handle it.
        PendingIntent intent = getPendingIntentForApp(context, ENABLE_ACCESSIBILITY);

        String notificationTitle = getNotificationText(reactorController, REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_TITLE, REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_TITLE_DEFAULT);

        String notificationText = getNotificationText(reactorController, REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_DESCRIPTION, REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_DESCRIPTION_DEFAULT);
        Notification accessibilityPermissionNotification = buildNotification(context, notificationTitle, notificationText, intent, false);
        showNotification(context, ACCESSIBILITY_NOTIFICATION_ID, accessibilityPermissionNotification);
    }

    @Override
    public void cancelAccessibilityPermissionNotification(Context context) {
        cancelNotification(context, ACCESSIBILITY_NOTIFICATION_ID);
    }


    //shows the notification that authorisation is required for usage stats.
    @Override
    public void showUsageStatsPermissionNotification(Context context) {
        // Same pattern as the accessibility prompt, but with the ENABLE_USAGE_STATS action and ID
        // 5.
        PendingIntent intent = getPendingIntentForApp(context, ENABLE_USAGE_STATS);

        String notificationTitle = getNotificationText(reactorController, REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_TITLE, REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_TITLE_DEFAULT);
        String notificationText = getNotificationText(reactorController, REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_DESCRIPTION, REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_DESCRIPTION_DEFAULT);
        Notification usageStatsPermissionNotification = buildNotification(context, notificationTitle, notificationText, intent, false);
        showNotification(context, USAGE_STATS_NOTIFICATION_ID, usageStatsPermissionNotification);
    }

    @Override
    public void cancelUsageStatsPermissionNotification(Context context) {
        cancelNotification(context, USAGE_STATS_NOTIFICATION_ID);
    }

    @Override
    public void showAndroidPermissionsNotification(Context context) {

        // Opens the app with GRANT_PERMISSIONS. All prompts share request code 0, so only the
        // action keeps this PendingIntent separate from the others.
        PendingIntent intent = getPendingIntentForApp(context, GRANT_PERMISSIONS);

        String notificationTitle = getNotificationText(reactorController, REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_TITLE, REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_TITLE_DEFAULT);
        String notificationText = getNotificationText(reactorController, REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_DESCRIPTION, REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_DESCRIPTION_DEFAULT);
        Notification androidPermissionsNotification = buildNotification(context, notificationTitle, notificationText, intent, false);
        showNotification(context, GRANT_PERMISSIONS_NOTIFICATION_ID, androidPermissionsNotification);
    }

    @Override
    public void cancelAndroidPermissionsNotification(Context context) {
        cancelNotification(context, GRANT_PERMISSIONS_NOTIFICATION_ID);
    }

    //notification to open the App
    @Override
    public void showPleaseOpenAppNotification(Context context) {

        // Opens the app with PLEASE_OPEN_APP. Like the other prompts, it is dismissable and
        // auto-cancels.
        PendingIntent intent = getPendingIntentForApp(context, PLEASE_OPEN_APP);

        String notificationTitle = getNotificationText(reactorController, REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_TITLE, REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_TITLE_DEFAULT);

        String notificationText = getNotificationText(reactorController, REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_DESCRIPTION, REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_DESCRIPTION_DEFAULT);
        Notification pleaseOpenAppNotification = buildNotification(context, notificationTitle, notificationText, intent, false);
        showNotification(context, PLEASE_OPEN_APP_NOTIFICATION_ID, pleaseOpenAppNotification);
    }

    @Override
    public void cancelPleaseOpenAppNotification(Context context) {
        cancelNotification(context, PLEASE_OPEN_APP_NOTIFICATION_ID);
    }

    @Override
    public void showReportInstalledAppsPermissionNotification(Context context) {

        // The texts for this prompt default to an installed-apps title and description, and the
        // tap opens the app with GRANT_INSTALLED_APPS_PERMISSION.
        PendingIntent intent = getPendingIntentForApp(context, GRANT_INSTALLED_APPS_PERMISSION);

        String notificationTitle = getNotificationText(reactorController, REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_TITLE, REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_TITLE_DEFAULT);

        String notificationText = getNotificationText(reactorController, REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_DESCRIPTION, REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_DESCRIPTION_DEFAULT);
        Notification reportInstalledAppsPermissionNotification = buildNotification(context, notificationTitle, notificationText, intent, false);
        showNotification(context, GRANT_INSTALLED_APPS_PERMISSION_NOTIFICATION_ID, reportInstalledAppsPermissionNotification);
    }

    @Override
    public void cancelReportInstalledAppsPermissionNotification(Context context) {
        cancelNotification(context, GRANT_INSTALLED_APPS_PERMISSION_NOTIFICATION_ID);
    }

    /**
     * Reposts the service notification under ID 1 with freshly looked-up texts, so a new section's
     * title shows without a restart. Nothing is posted unless the SDK is activated and the user is
     * registered. The application itself serves as the Context.
     */
    void updateServiceNotification() {
        if (UMSDK.isSDKActivated() && UMSDK.isUserRegistered()) {
            Notification notification = getServiceRunningNotification(reactorApplication);
            NotificationManager notificationManager = (NotificationManager) reactorApplication.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(APP_RUNNING_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Creates the channel at most once per process, reading its name through getNotificationText
     * at that moment. It is called only from buildNotification on O+, because NotificationChannel
     * needs API 26.
     */
    private static void createNotificationChannels(Context context) {
        if (mainNotificationChannel == null) {
            String notificationChannelTitle = getNotificationText(reactorController, REALITY_MINE_NOTIFICATION_CHANNEL_NAME, REALITY_MINE_NOTIFICATION_CHANNEL_NAME_DEFAULT);
            mainNotificationChannel = new NotificationChannel(MAIN_CHANNEL_ID,
                    notificationChannelTitle,
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mainNotificationChannel);
            }
        }
    }

    /**
     * Every notification is built here. When isOngoing is true the notification is persistent and
     * not swipeable. When it is false the notification is dismissable and auto-cancels when its
     * content intent fires.
     */
    private static Notification buildNotification(Context context, String title, String description, PendingIntent intent, boolean isOngoing) {

        // NotificationCompat applies the channel id on O and later and ignores it on earlier
        // versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, MAIN_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(description)
                .setSmallIcon(notificationIconResourceId);
        // The color string is parsed as hex, so the default "000000" gives opaque black and
        // "FF0000" red. One that fails to parse is logged and leaves the color unset, as does one
        // that parses to -1 (opaque white).
        int notificationIconColorInt = getNotificationIconColorInt(notificationIconColor);
        if (notificationIconColorInt != -1) {
            notificationBuilder.setColor(notificationIconColorInt);
        }
        // Reposting under an id that is still showing then updates it silently instead of sounding
        // or vibrating again.
        notificationBuilder.setOnlyAlertOnce(true);

        if (isOngoing) {
            notificationBuilder.setOngoing(true);
        } else {
            notificationBuilder.setOngoing(false);
            notificationBuilder.setAutoCancel(true);
        }

        if (intent != null) {
            notificationBuilder.setContentIntent(intent);
        }

        // On O+ the channel must exist before posting or the system drops the notification.
        // Creating it here means whichever notification is built first registers it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels(context);
            notificationBuilder.setChannelId(MAIN_CHANNEL_ID);
        }
        return notificationBuilder.build();
    }

    /**
     * If the system service is unavailable the post is skipped silently, with no log.
     */
    private static void showNotification(Context context, int notificationId, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

    private static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Builds a tap action that opens the app's launcher activity with the given action. NO_HISTORY
     * keeps that activity off the back stack once the user leaves it.
     */
    private PendingIntent getPendingIntentForApp(Context context, String action) {
        Intent launchIntent = reactorApplication.getApplicationContext().getPackageManager().
                getLaunchIntentForPackage(reactorApplication.getApplicationContext().getPackageName());

        // getLaunchIntentForPackage can return null when the package has no launcher activity; in
        // that case the flags and action are skipped.
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            launchIntent.setAction(action);
        }
        // The request code is 0 for every prompt, but each prompt has a distinct action, so
        // CANCEL_CURRENT replaces only the earlier PendingIntent for the same prompt.
        return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Prepends '#', so "FF0000" is parsed as "#FF0000", giving 0xFFFF0000. Eight digits such as
     * "80FF0000" are read as AARRGGBB. The same -1 is returned for a parse failure and for a
     * colour that really is opaque white.
     */
    private static int getNotificationIconColorInt(String notificationIconColor) {
        try {
            return Color.parseColor("#" + notificationIconColor);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Could not parse color for notification icon " + notificationIconColor, e);
        }
        return -1;
    }

    /**
     * Lookup order: with a controller that has a section, the section's style string wins, with
     * defaultValue as its fallback, and the file is not consulted. Otherwise the stored property
     * is used, and otherwise defaultValue. For example, with no section and a stored title of
     * "Study running", that stored title is returned.
     */
    private static String getNotificationText(ReactorController reactorController, String key, String defaultValue) {
        String result = defaultValue;
        if (reactorController != null && reactorController.hasSection()) {
            result = reactorController.getCurrentSection().getStyleString(key, "" ,defaultValue);
        } else {
            // Depends on the static storageManager having been set by a constructor.
            String storedProperty = storageManager.getPersistentProperty(key);
            if(storedProperty != null)
                result = storedProperty;
        }
        return result;
    }

    /**
     * Reads all nineteen texts (nine title/description pairs plus the channel name) from the
     * current section and persists them for use when no section is available. With no controller
     * or no section it does nothing, so earlier stored values remain.
     */
    void storeNotificationTexts() {
        if(reactorController != null && reactorController.hasSection() ) {
            String serviceNotificationTitle = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_SERVICE_NOTIFICATION_TITLE, "", REALITY_MINE_SERVICE_NOTIFICATION_TITLE_DEFAULT);
            String serviceNotificationDescription = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_SERVICE_NOTIFICATION_DESCRIPTION, "", REALITY_MINE_SERVICE_NOTIFICATION_DESCRIPTION_DEFAULT);
            String vpnPermissionNotificationTitle = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_VPN_PERMISSION_NOTIFICATION_TITLE, "", REALITY_MINE_VPN_PERMISSION_NOTIFICATION_TITLE_DEFAULT);
            String vpnPermissionNotificationDescription = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_VPN_PERMISSION_NOTIFICATION_DESCRIPTION, "", REALITY_MINE_VPN_PERMISSION_NOTIFICATION_DESCRIPTION_DEFAULT);
            String vpnFatalErrorNotificationTitle = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_TITLE, "", REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_TITLE_DEFAULT);
            String vpnFatalErrorNotificationDescription = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_DESCRIPTION, "", REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_DESCRIPTION_DEFAULT);
            String certificateNotificationTitle = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_TITLE, "", REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_TITLE_DEFAULT);
            String certificateNotificationDescription = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_DESCRIPTION, "", REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_DESCRIPTION_DEFAULT);
            String accessibilityPermissionsNotificationTitle = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_TITLE, "", REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_TITLE_DEFAULT);
            String accessibilityPermissionsNotificationDescription = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_DESCRIPTION, "", REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_DESCRIPTION_DEFAULT);
            String usageStatsPermissionsNotificationTitle = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_TITLE, "", REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_TITLE_DEFAULT);
            String usageStatsPermissionsNotificationDescription = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_DESCRIPTION, "", REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_DESCRIPTION_DEFAULT);
            String androidPermissionsNotificationTitle = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_TITLE, "", REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_TITLE_DEFAULT);
            String androidPermissionsNotificationDescription = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_DESCRIPTION, "", REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_DESCRIPTION_DEFAULT);
            String pleaseOpenAppTitle = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_TITLE, "", REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_TITLE_DEFAULT);
            String pleaseOpenAppDescription = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_DESCRIPTION, "", REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_DESCRIPTION_DEFAULT);
            String reportInstalledAppsTitle = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_TITLE, "", REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_TITLE_DEFAULT);
            String reportInstalledAppsDescription = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_DESCRIPTION, "", REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_DESCRIPTION_DEFAULT);
            String notificationChannelName = reactorController.getCurrentSection()
                    .getStyleString(REALITY_MINE_NOTIFICATION_CHANNEL_NAME, "", REALITY_MINE_NOTIFICATION_CHANNEL_NAME_DEFAULT);

            // Values that fell back to defaults are stored as well, so after any call made with a
            // section, every key has an entry in the file.
            storageManager.setPersistentProperty(REALITY_MINE_SERVICE_NOTIFICATION_TITLE, serviceNotificationTitle, true);
            storageManager.setPersistentProperty(REALITY_MINE_SERVICE_NOTIFICATION_DESCRIPTION, serviceNotificationDescription, true);
            storageManager.setPersistentProperty(REALITY_MINE_VPN_PERMISSION_NOTIFICATION_TITLE, vpnPermissionNotificationTitle, true);
            storageManager.setPersistentProperty(REALITY_MINE_VPN_PERMISSION_NOTIFICATION_DESCRIPTION, vpnPermissionNotificationDescription, true);
            storageManager.setPersistentProperty(REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_TITLE, vpnFatalErrorNotificationTitle, true);
            storageManager.setPersistentProperty(REALITY_MINE_VPN_FATAL_ERROR_NOTIFICATION_DESCRIPTION, vpnFatalErrorNotificationDescription, true);
            storageManager.setPersistentProperty(REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_TITLE, certificateNotificationTitle, true);
            storageManager.setPersistentProperty(REALITY_MINE_INSTALL_CERTIFICATE_NOTIFICATION_DESCRIPTION, certificateNotificationDescription, true);
            storageManager.setPersistentProperty(REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_TITLE, accessibilityPermissionsNotificationTitle, true);
            storageManager.setPersistentProperty(REALITY_MINE_ACCESSIBILITY_PERMISSION_NOTIFICATION_DESCRIPTION, accessibilityPermissionsNotificationDescription, true);
            storageManager.setPersistentProperty(REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_TITLE, usageStatsPermissionsNotificationTitle, true);
            storageManager.setPersistentProperty(REALITY_MINE_USAGE_STATS_PERMISSION_NOTIFICATION_DESCRIPTION, usageStatsPermissionsNotificationDescription, true);
            storageManager.setPersistentProperty(REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_TITLE, androidPermissionsNotificationTitle, true);
            storageManager.setPersistentProperty(REALITY_MINE_ANDROID_PERMISSIONS_NOTIFICATION_DESCRIPTION, androidPermissionsNotificationDescription, true);
            storageManager.setPersistentProperty(REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_TITLE, pleaseOpenAppTitle, true);
            storageManager.setPersistentProperty(REALITY_MINE_PLEASE_OPEN_APP_NOTIFICATION_DESCRIPTION, pleaseOpenAppDescription, true);
            storageManager.setPersistentProperty(REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_TITLE, reportInstalledAppsTitle, true);
            storageManager.setPersistentProperty(REALITY_MINE_REPORT_INSTALLED_APPS_NOTIFICATION_DESCRIPTION, reportInstalledAppsDescription, true);
            storageManager.setPersistentProperty(REALITY_MINE_NOTIFICATION_CHANNEL_NAME, notificationChannelName, true);
        }
    }

    /**
     * Updates the in-memory id and persists it as a decimal string so the next constructor
     * restores it. It needs storageManager, which only a prior constructor call sets.
     */
    static void setNotificationIconResourceId(int notificationIconResourceId) {
        QuavaTixNotificationProvider.notificationIconResourceId = notificationIconResourceId;
        storageManager.setPersistentProperty(REALITY_MINE_NOTIFICATION_RESOURCE_ID, String.valueOf(notificationIconResourceId));
    }
    /**
     * Kept in memory only and not persisted, so after a restart the colour is "000000" until this
     * is called again.
     */
    static void setNotificationIconColor(String notificationIconColor) {
        QuavaTixNotificationProvider.notificationIconColor = notificationIconColor;
    }

    /**
     * Swaps the controller used by all later text lookups. It does not call
     * storeNotificationTexts, so the stored copies change only when that method runs.
     */
    static void setReactorController(ReactorController reactorController) {
        QuavaTixNotificationProvider.reactorController = reactorController;
    }

    /**
     * Loads the settings file. An IOException, such as on first run before the file exists, is
     * only logged and the manager is still returned; reads that then return null fall back to the
     * defaults.
     */
    private StorageManager getPersistentPropertyStorageManager()
    {
        StorageManager result = new StorageManager(REALITY_MINE_NOTIFICATION_SETTINGS_FILE);
        try {
            result.loadPersistentProperties();
        } catch (IOException e) {
            Log.e(TAG, "ERROR: No RM notification settings file created yet.");
        }
        return result;
    }

}
