package com.quavatix.usagemonitor.android

import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import com.quavatix.usagemonitor.android.accessibility.mainprocess.AccessibilityStatus
import com.quavatix.usagemonitor.android.core.RegistrationManager
import com.quavatix.usagemonitor.android.core.SdkCore
import com.quavatix.usagemonitor.android.core.StartupCoordinator
import com.quavatix.usagemonitor.android.dgp.DiagnosticCollector
import com.quavatix.usagemonitor.android.inappmessaging.InAppMessageInbox
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalServiceController
import com.quavatix.usagemonitor.android.receivers.SharedModeController
import com.quavatix.usagemonitor.android.scheduler.TaskScheduler
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.InstalledAppsPermissions

/**
 * The SDK's entry point for the host app. The app registers the panelist, then starts the SDK on
 * each app start; everything else runs inside the SDK.
 */
object UMSDK {

    enum class PermissionStatus { PERMISSION_GRANTED, PERMISSION_REQUIRED, FEATURE_NOT_ENABLED }

    /** The app context onAppStart started the listeners with (null: none), so deactivateSDK stops them once. */
    private var listeningContext: Context? = null

    /** Activated by onAppStart and kept until deactivateSDK, also across processes and registrations. */
    @JvmStatic
    fun isSDKActivated(): Boolean = InternalSettings.getBoolean("sdkActivated")

    @JvmStatic
    fun isUserRegistered(): Boolean = !PassiveSettings.getString("clientId").isNullOrEmpty()

    /** A registered device whose SDK was deactivated and not started again. */
    @JvmStatic
    fun isDeviceDeactivated(): Boolean = isUserRegistered() && !isSDKActivated()

    @JvmStatic
    fun isMainProcess(): Boolean {
        val context = ContextProvider.getApplicationContext()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val pid = Process.myPid()
        val processName = activityManager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
        return processName == null || processName == context.packageName
    }

    /** The accessibility service is needed when the app monitor is on. */
    @JvmStatic
    fun getAccessibilityPermissionStatus(): PermissionStatus {
        if (!PassiveSettings.getBoolean("enableMonitor_app")) return PermissionStatus.FEATURE_NOT_ENABLED
        val packageName = ContextProvider.getApplicationContext().packageName
        return if (AccessibilityStatus.getEnabledServices().any { it.packageName == packageName })
            PermissionStatus.PERMISSION_GRANTED else PermissionStatus.PERMISSION_REQUIRED
    }

    /** Usage access is needed when the app monitor is on. */
    @JvmStatic
    fun getUsageStatsPermissionStatus(): PermissionStatus {
        if (!PassiveSettings.getBoolean("enableMonitor_app")) return PermissionStatus.FEATURE_NOT_ENABLED
        val context = ContextProvider.getApplicationContext()
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        @Suppress("DEPRECATION")
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        return if (mode == AppOpsManager.MODE_ALLOWED) PermissionStatus.PERMISSION_GRANTED else PermissionStatus.PERMISSION_REQUIRED
    }

    @JvmStatic
    fun getReportInstalledAppsPermissionStatus(): PermissionStatus = InstalledAppsPermissions.getPermissionStatus()

    /** Registers the panelist on a background thread; the result is broadcast (see BroadcastNotifier). */
    @JvmStatic
    fun register(emailAddress: String?, password: String?) {
        RegistrationManager(null, emailAddress, password, null).startRegistration()
    }

    @JvmStatic
    fun onAppStart(appName: String, provider: UMNotificationProvider) {
        val context = ContextProvider.getApplicationContext()
        SdkCore.notificationProvider = provider
        InternalSettings.getEditor().apply { set("sdkActivated", true) }.commit()
        InAppMessageInbox.loadMessages()
        if (listeningContext !== context) {
            listeningContext = context
            SharedModeController.startListening(context)
        }
        LocalServiceController.start(context, "appStart")
        StartupCoordinator.setupAfterStart()
        StartupCoordinator.onForegrounded()
        Thread { StartupCoordinator.runStartupTasks() }.start()
    }

    /** Ends the current diagnostics period, stores its package and uploads what is pending. */
    @JvmStatic
    fun forceEndDgpAndUpload() {
        val context = ContextProvider.getApplicationContext()
        DiagnosticCollector.endPeriodAndSave()
        LocalServiceController.uploadPending(context)
    }

    @JvmStatic
    fun deactivateSDK() {
        val context = ContextProvider.getApplicationContext()
        // Tasks are cancelled while still activated; TaskScheduler does nothing otherwise.
        for (task in 1..7) TaskScheduler.cancelTask(task)
        if (listeningContext === context) {
            listeningContext = null
            SharedModeController.stopListening(context)
        }
        LocalServiceController.stop(context)
        InternalSettings.getEditor().apply { set("sdkActivated", false) }.commit()
    }
}
