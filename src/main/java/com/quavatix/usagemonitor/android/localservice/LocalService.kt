package com.quavatix.usagemonitor.android.localservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.quavatix.usagemonitor.android.core.ConnectivityUploadTrigger
import com.quavatix.usagemonitor.android.core.MonitoringBlockState
import com.quavatix.usagemonitor.android.core.PrivacyModeManager
import com.quavatix.usagemonitor.android.core.SdkCore
import com.quavatix.usagemonitor.android.dgp.DiagnosticCollector
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.scheduler.TaskScheduler
import com.quavatix.usagemonitor.android.utils.BroadcastNotifier

/**
 * The SDK's foreground service, shown with the app's service notification. It keeps the
 * diagnostics task scheduled, uploads on reconnect and carries out the controller's commands.
 */
class LocalService : Service() {

    override fun onCreate() {
        super.onCreate()
        running = true
        ConnectivityUploadTrigger.start(applicationContext)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        SdkCore.getNotificationProvider()?.let {
            startForeground(it.getServiceRunningNotificationId(), it.getServiceRunningNotification(this))
            it.cancelPleaseOpenAppNotification(this)
        }
        when (intent?.getStringExtra(LocalServiceController.EXTRA_COMMAND)) {
            "registration" -> BroadcastNotifier.sendRegistrationSucceeded()
            "startPrivacyMode" -> PrivacyModeManager.schedulePrivacyModeAlarm()
        }
        if (!TaskScheduler.isTaskScheduled(DIAGNOSTICS_TASK)) {
            TaskScheduler.scheduleTask(DIAGNOSTICS_TASK, DIAGNOSTICS_PERIOD_MS, true)
        }
        return START_STICKY
    }

    override fun onDestroy() {
        ConnectivityUploadTrigger.stop(applicationContext)
        running = false
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val DIAGNOSTICS_TASK = 1
        private const val DIAGNOSTICS_PERIOD_MS = 60 * 60 * 1000L

        @Volatile
        private var running = false

        val instance get() = this

        fun isRunning(): Boolean = running

        /** Task 1: ends the diagnostics period (unless monitoring is blocked) and uploads. */
        fun runScheduledTask() {
            if (!MonitoringBlockState.isBlocked()) DiagnosticCollector.endPeriodAndSave()
            LocalServiceController.uploadPending(ContextProvider.getApplicationContext())
        }
    }
}
