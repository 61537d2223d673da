package com.privanix.quavatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorSection;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.quavatix.usagemonitor.android.settings.InternalSettings;
import com.quavatix.usagemonitor.android.settings.UMSettingsEditor;
import com.quavatix.usagemonitor.android.utils.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Joins the usage-monitor SDK to the app through QuavaTixManager: starts the SDK with the app,
 * registers the panelist from the pre-registration info the server sends after login, keeps the
 * notification texts of the current section, deactivates the SDK when the app is reset, and opens
 * what the SDK's notifications ask for when the app is launched from one of them.
 */
public class QuavaTixPlugin extends Re4ctorPlugin {

    /** Binary packet with the panelist's pre-registration info, {"login": …, "password": …}. */
    static final String PRE_REG_INFO_PACKET = "rm-pre-reg-info";
    static final String PRE_REG_INFO_ATTRIBUTE = "rm_pre_reg_info";

    private static final int GRANT_PERMISSIONS_REQUEST_CODE = 7007;

    private QuavaTixManager quavaTixManager;

    @Override
    public void initPlugin(Re4ctorApplication application) {
        quavaTixManager = QuavaTixManager.getInstance();
        quavaTixManager.setReactorApplication(application);
        quavaTixManager.setReactorController(reactorController);
        quavaTixManager.setNotificationIconResourceId(android.R.drawable.ic_menu_info_details);
        reactorController.registerSectionListener(this);
        quavaTixManager.onStartApp();
    }

    @Override
    public void sectionArrived(ReactorSection section) {
        quavaTixManager.updateNotificationTexts();
    }

    @Override
    public void handleHook(String hookId, Map<String, Object> params) {
        if ("binaryPacketArrived".equals(hookId)) {
            BinaryPacket packet = (BinaryPacket) params.get("packet");
            if (PRE_REG_INFO_PACKET.equals(packet.getBinaryType())) {
                try {
                    JSONObject preRegInfo = new JSONObject(new String(packet.getBinaryData(), StandardCharsets.UTF_8));
                    QuavaTixStore.getInstance().setAttribute(PRE_REG_INFO_ATTRIBUTE, preRegInfo);
                    QuavaTixStore.getInstance().log("registerToQuavaTix: " + quavaTixManager.registerToQuavaTix());
                } catch (JSONException e) {
                    QuavaTixStore.getInstance().log("Pre-registration info is not JSON.");
                }
            }
        } else if ("compassResetApplication".equals(hookId)) {
            quavaTixManager.deactivateSDK();
        } else if ("activityOnResume".equals(hookId)) {
            Intent intent = (Intent) params.get("intent");
            String action = intent == null ? null : intent.getAction();
            if (action != null && openForAction((Activity) params.get("activity"), action)) {
                // handled once: resuming again (e.g. back from the settings) must not reopen it
                intent.setAction(Intent.ACTION_MAIN);
            }
        }
    }

    /** Opens the settings screen or request that a notification's launch action asks for. */
    private boolean openForAction(final Activity activity, String action) {
        if (QuavaTixNotificationProvider.ENABLE_ACCESSIBILITY.equals(action)) {
            activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } else if (QuavaTixNotificationProvider.ENABLE_USAGE_STATS.equals(action)) {
            activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        } else if (QuavaTixNotificationProvider.INSTALL_CERTIFICATE.equals(action)) {
            // a CA certificate is installed from the security settings on Android 11 and later
            activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        } else if (QuavaTixNotificationProvider.GRANT_PERMISSIONS.equals(action)) {
            ActivityCompat.requestPermissions(activity, PermissionHelper.INSTANCE.permissionNames(), GRANT_PERMISSIONS_REQUEST_CODE);
        } else if (QuavaTixNotificationProvider.PLEASE_OPEN_APP.equals(action)) {
            // the app is open now, so the SDK can start its service again
            quavaTixManager.onStartApp();
        } else if (QuavaTixNotificationProvider.GRANT_INSTALLED_APPS_PERMISSION.equals(action)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.quavatix_installed_apps_title)
                    .setMessage(R.string.quavatix_installed_apps_question)
                    .setPositiveButton(R.string.quavatix_allow, (dialog, which) -> {
                        UMSettingsEditor editor = InternalSettings.INSTANCE.getEditor();
                        editor.set("onboardingReportInstalledAppsPermissionGranted", true);
                        editor.commit();
                    })
                    .setNegativeButton(R.string.quavatix_not_now, null)
                    .show();
        } else {
            return false;
        }
        return true;
    }
}
