/*
 * Runs the SDK's startup and foreground work. runStartupTasks performs time sync, an optional ping
 * and a series of content refreshes in a fixed order on the calling thread. setupAfterStart
 * reconciles the status notifications, reports a granted permission to the local service and
 * offers a Play Store review prompt. onForegrounded notifies the custom handler and refreshes
 * external IP addresses on a new thread. updateStatusNotifications decides most notifications from
 * one onboarded flag, which needs both accepted legals and the onboardingComplete setting, and
 * shows or cancels each one so stale notifications are cleared on every call.
 */
package com.quavatix.usagemonitor.android.core

import android.content.Context
import android.os.Build
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.UMNotificationProvider
import com.quavatix.usagemonitor.android.accessibility.mainprocess.AccessibilityRulesManager
import com.quavatix.usagemonitor.android.accessibility.mainprocess.AccessibilityStatus
import com.quavatix.usagemonitor.android.accessibility.mainprocess.AutostartNotificationMonitor
import com.quavatix.usagemonitor.android.inappmessaging.InAppMessageInbox
import com.quavatix.usagemonitor.android.inappmessaging.InAppMessagingApiHelper
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalService
import com.quavatix.usagemonitor.android.localservice.LocalServiceController
import com.quavatix.usagemonitor.android.network.PingRequest
import com.quavatix.usagemonitor.android.network.SimpleGetRequest
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.strings.AppStringsManager
import com.quavatix.usagemonitor.android.utils.InstalledAppsPermissions
import com.quavatix.usagemonitor.android.utils.PermissionHelper
import com.quavatix.usagemonitor.android.utils.RMLog
import com.quavatix.usagemonitor.android.utils.VirtualClock
import com.quavatix.usagemonitor.android.vpn.CertificateInstallationManager
import com.quavatix.usagemonitor.android.vpn.ContentSearchKeywordsDownloader

object StartupCoordinator {

    fun runStartupTasks() {

        // Time sync runs before every other startup task.
        VirtualClock.performTimeSync()
        RMLog.logV("Time sync complete")

        val pingUrl = PassiveSettings.getString("pingUrl")

        // A missing or empty pingUrl skips the ping.
        if (!pingUrl.isNullOrEmpty()) {
            RMLog.logV("Ping request complete")
            PingRequest(pingUrl).run()
        }

        AppStringsManager.refreshStrings()
        AccessibilityRulesManager.checkForRulesUpdates()
        ContentSearchKeywordsDownloader.instance.downloadKeywords()
        LegalsManager.refreshLegals()
        AppUpdateNotifier.notifyAppUpdateAvailable()
        InAppMessageInbox.syncStatuses()

        // Registration starts only when SdkCore reports the TOTP secret as missing.
        if (SdkCore.isTotpSecretMissing()) {
            InAppMessagingApiHelper.startRegistration()
        }
    }

    fun setupAfterStart() {
        val context = ContextProvider.getApplicationContext()

        updateStatusNotifications(context)

        // The permission event is sent on every call while permission is granted, not only on the
        // first grant.
        if (PermissionHelper.isPermissionGranted(context)) {
            LocalServiceController.instance.sendPermissionEvent(context, "permissionGranted", "permissionGranted")
        }
        PlayStoreReviewPrompter().promptForPlayStoreReview(context)

    }


    fun onForegrounded() {
        SdkCore.getCustomHandler()?.onForeground()
        SdkCore.getCustomHandler()?.onStart()
        // The IP lookups make network requests, so they run on their own thread instead of the
        // caller's.
        Thread(this::refreshIpAddresses).start()
    }

    private fun refreshIpAddresses() {
        val settings = PassiveSettings
        fetchAndStoreIp(settings.getString("ipv4DetectUrl"), "ipV4Address", "ipV4AddressExternal")
        fetchAndStoreIp(settings.getString("ipv6DetectUrl"), "ipV6Address", "ipV6AddressExternal")
    }

    private fun fetchAndStoreIp(url: String?, jsonKey: String, setting: String) {
        // A null URL leaves the stored setting untouched; only an attempted lookup can change it.
        if (url == null) return

        var ip: String? = null
        try {
            val response = SimpleGetRequest(url, null).run()
            if (response.successful) {
                // Unsuccessful responses and a null JSON object both leave ip null.
                ip = response.getResponseAsJSONObject()?.getString(jsonKey)
            }
        } catch (ex: Exception) {
            RMLog.logE("Exception calling IP Detect API ${ex.message}")
        }

        // Any failed lookup removes the previous value; for example, an IPv6 lookup that throws
        // deletes ipV6AddressExternal rather than keeping a stale address.
        InternalSettings.getEditor().apply {
            if (ip == null) {
                remove(setting)
            } else {
                set(setting, ip)
            }
        }.commit()
    }


    private fun updateStatusNotifications(context: Context) {
        // Runs before any notification decision, whatever the provider or handler state.
        CertificateInstallationManager.instance.ensureInstalled()

        val legalsAccepted = LegalsManager.hasAcceptedLegals()
        // Short-circuits, so onboardingComplete counts only once legals are accepted.
        val onboarded = legalsAccepted && InternalSettings.getBoolean("onboardingComplete")

        // With no notification provider, this whole group is skipped and none of these
        // notifications are shown or cancelled.
        SdkCore.getNotificationProvider()?.also { notificationProvider: UMNotificationProvider ->
            // Accessibility Permission
            if (onboarded && UMSDK.getAccessibilityPermissionStatus() == UMSDK.PermissionStatus.PERMISSION_REQUIRED) {
                notificationProvider.showAccessibilityPermissionNotification(context)
            } else {
                notificationProvider.cancelAccessibilityPermissionNotification(context)
            }

            // Usage Stats Permission
            if (onboarded && UMSDK.getUsageStatsPermissionStatus() == UMSDK.PermissionStatus.PERMISSION_REQUIRED &&
                    PassiveSettings.getBoolean("androidPromptForUsageStatsPermissionNotification")) {
                notificationProvider.showUsageStatsPermissionNotification(context)
            } else {
                notificationProvider.cancelUsageStatsPermissionNotification(context)
            }

            // App Permissions
            if (onboarded && !PermissionHelper.hasAndroidPermissions(context)) {
                notificationProvider.showAndroidPermissionsNotification(context)
            } else {
                notificationProvider.cancelAndroidPermissionsNotification(context)
            }

            // Local Service
            if (onboarded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !LocalService.instance.isRunning()) {
                notificationProvider.showPleaseOpenAppNotification(context)
            } else {
                notificationProvider.cancelPleaseOpenAppNotification(context)
            }

            // Get installed apps permission
            if (onboarded && InstalledAppsPermissions.getPermissionStatus() == UMSDK.PermissionStatus.PERMISSION_REQUIRED) {
                notificationProvider.showReportInstalledAppsPermissionNotification(context)
            } else {
                notificationProvider.cancelReportInstalledAppsPermissionNotification(context)
            }
        }


        SdkCore.getStatusHandler()?.also { handler ->
            if (onboarded && AccessibilityStatus.isServiceReady()) {
                handler.showAccessibilityStatusNotification(context)
            } else {
                handler.cancelAccessibilityStatusNotification(context)
            }

            if (onboarded && SdkCore.getBatteryOptimizationPermissionStatus() == UMSDK.PermissionStatus.PERMISSION_REQUIRED) {
                handler.showBatteryOptimizationNotification(context)
            } else {
                handler.cancelBatteryOptimizationNotification(context)
            }

            // Unlike the others, this checks onboardingComplete directly and ignores
            // legalsAccepted, so it can show while legals are not accepted.
            if (LegalsManager.requiresReAcceptance() && InternalSettings.getBoolean("onboardingComplete")) {
                handler.showLegalsReAcceptanceNotification(context)
            } else {
                handler.cancelLegalsReAcceptanceNotification(context)
            }

            // There is no else branch: this pass only shows the autostart notification, and
            // cancelling is left to AutostartNotificationMonitor when it reads autostart as
            // enabled.
            if (onboarded && AutostartNotificationMonitor.shouldShowAutostartNotification()) {
                handler.showAutostartNotification(context)
            }
        }
    }


}
