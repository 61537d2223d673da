package com.quavatix.usagemonitor.android.core

import android.content.Context
import android.os.PowerManager
import com.quavatix.usagemonitor.android.UMCustomHandler
import com.quavatix.usagemonitor.android.UMNotificationProvider
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.UMStatusHandler
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.DeviceSpecificPatterns
import com.quavatix.usagemonitor.android.settings.InternalSettings
import java.net.URI

/**
 * The SDK's shared state: the host app's handlers and the server it talks to.
 */
object SdkCore {
    /**
     * The SDK server. The registration and settings URLs are built on it, and the downloaded
     * settings name every other URL. The system property quavatix.serverUrl points it elsewhere,
     * e.g. http://127.0.0.1:8091 for the stand-in server.
     */
    @JvmField
    var serverUrl: String = System.getProperty("quavatix.serverUrl") ?: "https://www.panel-host.example"

    @JvmField
    var statusHandler: UMStatusHandler? = null

    @JvmField
    var customHandler: UMCustomHandler? = null

    /** Set by UMSDK.onAppStart. */
    @JvmField
    var notificationProvider: UMNotificationProvider? = null

    @JvmStatic
    fun getStatusHandler(): UMStatusHandler? = statusHandler

    fun getCustomHandler(): UMCustomHandler? = customHandler

    fun getNotificationProvider(): UMNotificationProvider? = notificationProvider

    fun getServerHost(): String = URI(serverUrl).host ?: serverUrl

    /**
     * True: the monitor runs as an SDK inside a host app, which brings its own translations and
     * uses the live survey domain.
     */
    fun isEnabled(): Boolean = true

    fun isTotpSecretMissing(): Boolean = InternalSettings.getString("totpSec").isNullOrEmpty()

    fun isIgnoringBatteryOptimizations(): Boolean {
        val context = ContextProvider.getApplicationContext()
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        return powerManager?.isIgnoringBatteryOptimizations(context.packageName) ?: false
    }

    /** Asked for only on devices that the battery optimisation pattern names. */
    fun getBatteryOptimizationPermissionStatus(): UMSDK.PermissionStatus = when {
        !DeviceSpecificPatterns.matchesBatteryOptimisationPrompt() -> UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        isIgnoringBatteryOptimizations() -> UMSDK.PermissionStatus.PERMISSION_GRANTED
        else -> UMSDK.PermissionStatus.PERMISSION_REQUIRED
    }

    /**
     * The on-device VPN, and the root certificate it needs, are not enabled in this build: its
     * service is a status-only stand-in.
     */
    fun getCertificatePermissionStatus(): UMSDK.PermissionStatus = UMSDK.PermissionStatus.FEATURE_NOT_ENABLED

    fun getVpnPermissionStatus(): UMSDK.PermissionStatus = UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
}
