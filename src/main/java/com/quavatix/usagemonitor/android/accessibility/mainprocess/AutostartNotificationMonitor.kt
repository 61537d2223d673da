/*
 * Turns accessibility sessions into two flags, whether recents are unlocked and whether autostart
 * is enabled, and keeps status notifications in step with them. processSession is the entry point:
 * it updates the recents flag on devices matching the lock-to-recents prompt, then reads the
 * autostart field when that notification is enabled in internal settings. The two property setters
 * carry the side effects, showing or cancelling notifications through the status handler and
 * broadcasting a state update. shouldShowAutostartNotification reads the same flags for the
 * startup notification pass.
 */
package com.quavatix.usagemonitor.android.accessibility.mainprocess

import android.content.Context
import com.quavatix.accessibility.genericrules.ActiveSession
import com.quavatix.accessibility.genericrules.json.Rule
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SdkCore
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.settings.DeviceSpecificPatterns
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.utils.BroadcastNotifier

object AutostartNotificationMonitor {
    /**
     * The setter acts only on a real change, so repeated sessions with the same lock state make no
     * repeated notification calls or broadcasts.
     */
    private var unlockedState = false
        set(value) {
            if (value != field) {
                field = value
                val context = ContextProvider.getApplicationContext()
                if (unlockedState) {
                    SdkCore.getStatusHandler()?.showRecentsUnlockedNotification(context)
                } else {
                    SdkCore.getStatusHandler()?.cancelRecentsUnlockedNotification(context)
                }
                BroadcastNotifier.sendUpdateState()
            }
        }

    /**
     * Unlike unlockedState, this setter marks the value as reported and re-shows or cancels the
     * autostart notification on every assignment; only the broadcast waits for a change.
     */
    private var autostartEnabled = false
        set(value) {
            autostartReported = true
            if (field != value) {
                field = value
                BroadcastNotifier.sendUpdateState()
            }

            val context = ContextProvider.getApplicationContext()
            if (!autostartEnabled) {
                SdkCore.getStatusHandler()?.showAutostartNotification(context)
            } else {
                SdkCore.getStatusHandler()?.cancelAutostartNotification(context)
            }
        }

    /**
     * Stays false until the first autostart field is read; until then
     * shouldShowAutostartNotification treats autostart as not yet confirmed.
     */
    private var autostartReported = false

    fun processSession(session: ActiveSession) {
        if (DeviceSpecificPatterns.matchesLockToRecentsPrompt()) {
            if (session.rule.isRecentsLockRule()) {
                // Any field keyed "lock" counts as locked, whatever its value.
                val lockScreenDetected = session.fields.entries.any { it.key == "lock" }
                unlockedState = !lockScreenDetected
                // A detected lock ends processing of this session
                if (lockScreenDetected) {
                    return
                }
            }
        } else {
            // Devices without the prompt are treated as locked, which cancels a leftover unlocked
            // notification.
            unlockedState = false
        }

        if (InternalSettings.getBoolean("enableAutostartNotification")) {
            if (session.rule.isAutostartRule()) {
                // Expects the field to hold at least one value; only the exact string "true"
                // enables, and anything else disables and shows the notification.
                session.fields.entries.firstOrNull { it.key == "autostart_enabled" }?.let { kv ->
                    autostartEnabled = kv.value[0].value == "true"
                }
            }
        }
    }

    fun shouldShowAutostartNotification() : Boolean {
        return InternalSettings.getBoolean("enableAutostartNotification") &&
                DeviceSpecificPatterns.matchesAutoStartPrompt() &&
                UMSDK.getAccessibilityPermissionStatus() == UMSDK.PermissionStatus.PERMISSION_GRANTED &&
                (!autostartReported || !autostartEnabled)
    }

    private fun Rule.isRecentsLockRule() = (this.name ?: "").startsWith("Recents lock detect")
    private fun Rule.isAutostartRule() = (this.name ?: "").startsWith("Autostart detect")

}
