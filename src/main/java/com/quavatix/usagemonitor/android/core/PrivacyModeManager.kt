package com.quavatix.usagemonitor.android.core

import android.content.Context
import com.quavatix.usagemonitor.android.localservice.LocalServiceController
import com.quavatix.usagemonitor.android.scheduler.TaskScheduler
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * This class is used to start and stop privacy mode and to schedule the end of a privacy mode period.
 */
internal object PrivacyModeManager {
    /**
     * Start privacy mode for the given duration.
     * @param context The [Context] used to notify the local service.
     * @param duration The duration, measured in milliseconds, for which privacy mode would be enabled.
     */
    fun startPrivacyMode(context: Context, duration: Long) {
        // A monitoring block makes this a no-op.
        if (MonitoringBlockState.isBlocked()) return
        RMLog.logV("PrivacyModeManager.startPrivacyMode duration = $duration")
        val settings = InternalSettings
        // An end time of 0 marks privacy mode as off. A second start while active neither extends
        // nor restarts it.
        if (settings.getLong("privacyModeEndTime") == 0L &&
            PassiveSettings.getBoolean("privacyModeEnabled")) {
            val editor = settings.getEditor()
            editor.set("lastSetPrivacyModeDuration", duration)
            // Wall-clock end time; e.g. a duration of 600000 ends ten minutes from now.
            editor.set("privacyModeEndTime", System.currentTimeMillis() + duration)
            editor.commit()
            LocalServiceController.sendCommand(
                context,
                "startPrivacyMode",
                "startPrivacyMode")
        }
    }

    /**
     * Stop privacy mode.
     * @param context The [Context] used to notify the local service.
     */
    fun stopPrivacyMode(context: Context) {
        RMLog.logV("PrivacyModeManager.stopPrivacyMode")
        val settings = InternalSettings
        if (settings.getLong("privacyModeEndTime") > 0L) {
            // Task 2 is the end-of-privacy alarm scheduled by schedulePrivacyModeAlarm.
            TaskScheduler.cancelTask(2)
            val editor = settings.getEditor()
            editor.set("privacyModeEndTime", 0L)
            editor.commit()
            LocalServiceController.sendCommand(
                context,
                "endPrivacyMode",
                "endPrivacyMode")
        }
    }

    /**
     * Schedule the task which ends privacy mode at the stored end time.
     */
    fun schedulePrivacyModeAlarm() {
        RMLog.logV("PrivacyModeManager.createPrivacyModeAlarm")
        // Negative if the end time has passed or is 0.
        val duration = InternalSettings.getLong("privacyModeEndTime") -
                System.currentTimeMillis()
        TaskScheduler.scheduleTask(2, duration, false)
        RMLog.logV("PrivacyModeManager scheduled task; duration = ${duration / 1000} secs")
    }
}
