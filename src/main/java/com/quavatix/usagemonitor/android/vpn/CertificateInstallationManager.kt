/*
 * Shows or cancels the install-certificate notification according to the certificate permission
 * status, through the notification provider registered with SdkCore.
 */
package com.quavatix.usagemonitor.android.vpn

import android.app.PendingIntent
import android.security.KeyChain
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SdkCore
import com.quavatix.usagemonitor.android.init.ContextProvider

/**
 * Asks the panelist to install the VPN's root certificate while it is required, through the
 * app's install-certificate notification.
 */
object CertificateInstallationManager {
    val instance get() = this

    fun ensureInstalled() {
        val context = ContextProvider.getApplicationContext()
        // Without a provider it returns at once, so an earlier notification is not cancelled
        // either.
        val provider = SdkCore.getNotificationProvider() ?: return
        if (SdkCore.getCertificatePermissionStatus() == UMSDK.PermissionStatus.PERMISSION_REQUIRED) {
            // KeyChain's install intent names no certificate. FLAG_IMMUTABLE is required for
            // PendingIntents from Android 12 on.
            val install = PendingIntent.getActivity(context, 0, KeyChain.createInstallIntent(), PendingIntent.FLAG_IMMUTABLE)
            provider.showInstallCertificateNotification(context, install)
        } else {
            provider.cancelInstallCertificateNotification(context)
        }
    }
}
