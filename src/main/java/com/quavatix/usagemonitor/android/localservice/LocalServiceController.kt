package com.quavatix.usagemonitor.android.localservice

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.DeviceEnvironment
import com.quavatix.usagemonitor.android.core.SdkCore
import com.quavatix.usagemonitor.android.network.DgpUploadRequest
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * Starts the local service with commands, and uploads the stored diagnostics packages.
 */
object LocalServiceController {
    val instance get() = this

    const val EXTRA_COMMAND = "command"
    const val EXTRA_NOTIFICATION = "notification"
    const val EXTRA_REASON = "reason"

    fun start(context: Context, reason: String) = sendCommand(context, "start", reason)

    fun startDelayed(context: Context, reason: String, delayMs: Long) {
        Handler(Looper.getMainLooper()).postDelayed({ start(context, reason) }, delayMs)
    }

    /** Has the service take up the current settings; nothing while the SDK is not activated. */
    fun restart(context: Context) {
        if (UMSDK.isSDKActivated()) sendCommand(context, "restart", "restart")
    }

    fun stop(context: Context) {
        context.stopService(Intent(context, LocalService::class.java))
    }

    fun sendCommand(context: Context, command: String, reason: String) {
        send(context, Intent(context, LocalService::class.java).putExtra(EXTRA_COMMAND, command), reason)
    }

    /** Tells a running service that a state changed; a stopped service is left alone. */
    fun sendNotification(context: Context, notification: String) {
        if (LocalService.isRunning()) {
            send(context, Intent(context, LocalService::class.java).putExtra(EXTRA_NOTIFICATION, notification), "notification")
        }
    }

    fun sendPermissionEvent(context: Context, event: String, reason: String) = sendNotification(context, event)

    private fun send(context: Context, intent: Intent, reason: String) {
        intent.putExtra(EXTRA_REASON, reason)
        try {
            // A foreground start needs the app's notification, which onAppStart supplies.
            if (Build.VERSION.SDK_INT >= 26 && SdkCore.getNotificationProvider() != null) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } catch (e: RuntimeException) {
            ErrorLogger.reportError("Exception starting the local service", e)
        }
    }

    /** Uploads the stored diagnostics packages on a background thread. */
    fun uploadPending(context: Context) {
        Thread { uploadPendingBlocking() }.start()
    }

    /**
     * Sends each stored package to "dgpUploadUrl", oldest first, and deletes those the server
     * took. Stops at the first failure; the rest wait for the next upload.
     * @return the number of packages uploaded.
     */
    @Synchronized
    fun uploadPendingBlocking(): Int {
        val url = PassiveSettings.getString("dgpUploadUrl")
        val clientKey = PassiveSettings.getString("clientId")
        if (url.isNullOrEmpty() || clientKey.isNullOrEmpty()) return 0
        val store = DeviceEnvironment.filesDgp
        var uploaded = 0
        for (file in store.listFiles()) {
            val bytes = file.openStream().use { it.readBytes() }
            val response = DgpUploadRequest(url, clientKey, file.name, bytes).run()
            if (response.httpStatusCode !in 200..299) break
            store.deleteFiles(listOf(file))
            uploaded++
        }
        RMLog.logV("LocalServiceController uploaded $uploaded diagnostics packages")
        return uploaded
    }
}
