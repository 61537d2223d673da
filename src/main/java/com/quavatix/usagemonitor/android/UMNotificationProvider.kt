package com.quavatix.usagemonitor.android

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

/**
 * Supplied by the host app in onAppStart: the SDK's notifications in the app's own texts and
 * style. Each status notification is shown or cancelled as the SDK's state changes.
 */
interface UMNotificationProvider {
    fun getServiceRunningNotificationId(): Int
    fun getServiceRunningNotification(context: Context): Notification
    fun showVPNPermissionNotification(context: Context, intent: PendingIntent)
    fun cancelVPNPermissionNotification(context: Context)
    fun showVpnFatalErrorNotification(context: Context)
    fun cancelVpnFatalErrorNotification(context: Context)
    fun showInstallCertificateNotification(context: Context, installIntent: PendingIntent)
    fun cancelInstallCertificateNotification(context: Context)
    fun showAccessibilityPermissionNotification(context: Context)
    fun cancelAccessibilityPermissionNotification(context: Context)
    fun showUsageStatsPermissionNotification(context: Context)
    fun cancelUsageStatsPermissionNotification(context: Context)
    fun showAndroidPermissionsNotification(context: Context)
    fun cancelAndroidPermissionsNotification(context: Context)
    fun showPleaseOpenAppNotification(context: Context)
    fun cancelPleaseOpenAppNotification(context: Context)
    fun showReportInstalledAppsPermissionNotification(context: Context)
    fun cancelReportInstalledAppsPermissionNotification(context: Context)
}
