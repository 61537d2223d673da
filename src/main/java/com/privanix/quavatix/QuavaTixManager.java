/*
 * Wraps the UMSDK usage monitor in a lazily created singleton. It registers with pre-registration
 * credentials read from QuavaTixStore, starts monitoring when the app starts in the main process,
 * and deactivates after a forced upload. The setters copy the controller and the notification icon
 * settings into static fields of QuavaTixNotificationProvider. The provider built in the
 * constructor is then used for app start and for notification text updates.
 */
package com.privanix.quavatix;

import android.util.Log;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.quavatix.usagemonitor.android.UMSDK;

import org.json.JSONObject;

public class QuavaTixManager {

    private static final Object OBJECT_LOCK = new Object();

    private static final String TAG = "RMManager";

    private Re4ctorApplication reactorApplication;
    private ReactorController reactorController;
    private QuavaTixStore quavaTixStore;

    private int notificationIconResourceId = -1;
    private String notificationIconColor = "000000";

    /**
     * The holder class creates the instance on the first call, and the JVM's class initialization
     * makes that creation happen once.
     */
    public static QuavaTixManager getInstance()
    {
        return QuavaTixManagerHolder.INSTANCE;
    }

    private static class QuavaTixManagerHolder
    {

        public static final QuavaTixManager INSTANCE = new QuavaTixManager();
    }

    private QuavaTixNotificationProvider notificationProvider;

    private QuavaTixManager()
    {
        // Re4ctorApplication.currentApp is read when the singleton is first built, which is during
        // the first getInstance call.
        notificationProvider =
                new QuavaTixNotificationProvider(Re4ctorApplication.currentApp, reactorController);

        quavaTixStore = QuavaTixStore.getInstance();
    }

    public void setReactorApplication(Re4ctorApplication app)
    {
        this.reactorApplication = app;
    }

    public void setReactorController(ReactorController controller)
    {
        this.reactorController = controller;

        QuavaTixNotificationProvider.setReactorController(controller);
    }

    public void setNotificationIconResourceId(int resourceId) {
        this.notificationIconResourceId = resourceId;

        QuavaTixNotificationProvider.setNotificationIconResourceId(resourceId);
    }

    public void setNotificationIconColor(String notificationIconColor) {
        this.notificationIconColor = notificationIconColor;

        QuavaTixNotificationProvider.setNotificationIconColor(notificationIconColor);
    }

    /**
     * Returns "0" when stored pre-registration info has an empty login or password, and "1"
     * otherwise. For example, with no stored info it returns "1" without calling UMSDK.register.
     */
    public String registerToQuavaTix()
    {
        JSONObject preRegInfo = quavaTixStore.getAttributeJSON(QuavaTixPlugin.PRE_REG_INFO_ATTRIBUTE);
        String username = null;
        String password = null;
        if (preRegInfo != null)
        {
            // optString yields an empty string for a missing key, so a missing login or password
            // also ends in "0".
            username = preRegInfo.optString("login");
            password = preRegInfo.optString("password");
            if (username.equals("") || password.equals("")) {
                quavaTixStore.log("Username or password empty.");
                return "0";
            }
        }
        if (preRegInfo != null) {
            UMSDK.register(username, password);
            quavaTixStore.log("UMSDK.register()");
        }
        return "1";
    }

    public void onStartApp() {
        // Secondary processes skip the start, so monitoring starts only from the main process.
        if (!UMSDK.isMainProcess())
        {
            return;
        }
        final String appName = Re4ctorApplication.currentApp.getString(R.string.app_name);
        UMSDK.onAppStart(appName, notificationProvider);
    }

    public boolean deactivateSDK() {
        if (UMSDK.isSDKActivated())
        {
            // Pending data is force-ended and uploaded before deactivation. Returns false with no
            // side effects when the SDK isn't activated.
            UMSDK.forceEndDgpAndUpload();
            quavaTixStore.log("UMSDK.forceEndDgpAndUpload()");

            UMSDK.deactivateSDK();
            quavaTixStore.log("UMSDK.deactivateSDK()");
            Log.d(TAG, "SDK deactivated.");
            return true;
        }
        else
        {
            return false;
        }
    }

    void storeNotificationTexts()
    {
        notificationProvider.storeNotificationTexts();
    }

    void updateNotificationTexts()
    {
        // Texts are stored first, so the service notification is refreshed with the new values.
        notificationProvider.storeNotificationTexts();
        notificationProvider.updateServiceNotification();
    }

}
