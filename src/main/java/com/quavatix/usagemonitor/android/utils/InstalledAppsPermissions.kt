package com.quavatix.usagemonitor.android.utils

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings

object InstalledAppsPermissions {
    fun getPermissionStatus() : UMSDK.PermissionStatus {
        // The feature is enabled only when installed apps reporting and the app monitor are both on;
        // the status then depends on whether the user granted the permission during onboarding.
        val enabled = PassiveSettings.getBoolean("androidAppReportInstalledApps") &&
            PassiveSettings.getBoolean("enableMonitor_app")

        if (enabled) {
            val permission = InternalSettings.getBoolean("onboardingReportInstalledAppsPermissionGranted")
            return if (permission) {
                UMSDK.PermissionStatus.PERMISSION_GRANTED
            } else {
                UMSDK.PermissionStatus.PERMISSION_REQUIRED
            }
        }

        // Reached whenever either setting is off, even if the permission was granted during
        // onboarding.
        return UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
    }
}
