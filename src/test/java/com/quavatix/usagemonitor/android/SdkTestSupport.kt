package com.quavatix.usagemonitor.android

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quavatix.stubserver.UsageMonitorServer
import com.quavatix.usagemonitor.android.core.SdkCore
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalService
import com.quavatix.usagemonitor.android.localservice.LocalServiceController
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/** The stand-in SDK server (one per test sandbox, like the SDK's own singletons) and test helpers. */
object SdkTestSupport {
    val uploadDir: File = Files.createTempDirectory("quavatix-uploads").toFile()

    val server: UsageMonitorServer by lazy {
        UsageMonitorServer(0, File("stubs/quavatix-server"), uploadDir).also {
            it.start()
            // Before the first use of PassiveSettings, whose defaults are built on it.
            SdkCore.serverUrl = it.baseUrl
        }
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Does what Android does when the app's process starts (Robolectric creates no manifest providers). */
    fun startProcess() {
        Robolectric.setupContentProvider(ContextProvider::class.java, "com.dorvovik.quavatix.init")
        server
    }

    /** Polls (running the main looper) until the condition holds, for up to 20 s. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        fail("timed out waiting for $what")
    }

    /** Collects the local broadcasts of one action. */
    fun localBroadcasts(action: String): MutableList<Intent> {
        val received = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received.add(intent)
            }
        }, IntentFilter(action))
        return received
    }

    /** Waits for the SDK to start its local service with the command, and runs the service as Android would. */
    fun runServiceCommand(command: String): LocalService {
        var intent: Intent? = null
        waitFor("the local service command $command") {
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                .firstOrNull { it.getStringExtra(LocalServiceController.EXTRA_COMMAND) == command }
                ?.also { intent = it } != null
        }
        return Robolectric.buildService(LocalService::class.java, intent).create().startCommand(0, 1).get()
    }

    /** Registers a panelist of the users file as the app does and waits until the SDK has finished. */
    fun register(login: String, password: String) {
        UMSDK.register(login, password)
        runServiceCommand("registration")
    }

    /** The app's side: its notifications, and which status notifications the SDK shows. */
    class TestNotificationProvider : UMNotificationProvider {
        val shown = mutableSetOf<String>()

        private fun show(name: String, on: Boolean) {
            if (on) shown.add(name) else shown.remove(name)
        }

        override fun getServiceRunningNotificationId() = 7
        override fun getServiceRunningNotification(context: Context): Notification =
            Notification.Builder(context, "sdk").setSmallIcon(android.R.drawable.stat_notify_sync).setContentTitle("Panel app is running").build()
        override fun showVPNPermissionNotification(context: Context, intent: PendingIntent) = show("vpn", true)
        override fun cancelVPNPermissionNotification(context: Context) = show("vpn", false)
        override fun showVpnFatalErrorNotification(context: Context) = show("vpnError", true)
        override fun cancelVpnFatalErrorNotification(context: Context) = show("vpnError", false)
        override fun showInstallCertificateNotification(context: Context, installIntent: PendingIntent) = show("certificate", true)
        override fun cancelInstallCertificateNotification(context: Context) = show("certificate", false)
        override fun showAccessibilityPermissionNotification(context: Context) = show("accessibility", true)
        override fun cancelAccessibilityPermissionNotification(context: Context) = show("accessibility", false)
        override fun showUsageStatsPermissionNotification(context: Context) = show("usageStats", true)
        override fun cancelUsageStatsPermissionNotification(context: Context) = show("usageStats", false)
        override fun showAndroidPermissionsNotification(context: Context) = show("permissions", true)
        override fun cancelAndroidPermissionsNotification(context: Context) = show("permissions", false)
        override fun showPleaseOpenAppNotification(context: Context) = show("openApp", true)
        override fun cancelPleaseOpenAppNotification(context: Context) = show("openApp", false)
        override fun showReportInstalledAppsPermissionNotification(context: Context) = show("installedApps", true)
        override fun cancelReportInstalledAppsPermissionNotification(context: Context) = show("installedApps", false)
    }
}
