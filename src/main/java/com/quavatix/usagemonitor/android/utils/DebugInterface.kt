/*
 * Lets a separate debug app read and replace the accessibilityRules passive setting through
 * broadcasts, all guarded by the com.quavatix.analyzeme.debug permission. startListening registers
 * a single receiver for a request action and an update action. stopListening should only follow
 * startListening, since unregistering a receiver that is not registered throws
 * IllegalArgumentException. showOverlay sends rule text to the debug app and expects no reply.
 */
package com.quavatix.usagemonitor.android.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.quavatix.usagemonitor.android.settings.PassiveSettings

object DebugInterface {
    private val mDebugBroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // An intent with no action is ignored.
            when (intent.action ?: return) {
                "com.quavatix.request_settings" -> {
                    RMLog.logV("Received request for settings from Debug app")
                    // No reply is broadcast when the setting is unset.
                    PassiveSettings.getString("accessibilityRules")?.let {
                        broadcastSettings(context, it)
                    }
                }
                "com.quavatix.update_settings" -> {
                    RMLog.logV("Received new settings from Debug app")
                    if (intent.hasExtra("accessibility_rules_setting")) {
                        val newRules = intent.getStringExtra("accessibility_rules_setting")
                        // A missing or null extra leaves the stored rules unchanged.
                        newRules?.let {
                            val passiveSettingsEditor = PassiveSettings.getEditor()
                            passiveSettingsEditor.set("accessibilityRules", newRules)
                            passiveSettingsEditor.commit()
                        }
                    }
                }
            }
        }
    }

    fun stopListening(context: Context) {
        context.unregisterReceiver(mDebugBroadcastReceiver)
    }

    fun startListening(context: Context) {
        val filterReceived = IntentFilter("com.quavatix.request_settings").apply {
            addAction("com.quavatix.update_settings")
        }
        // The permission argument means only senders holding that permission are delivered; the
        // null handler means onReceive runs on the main thread.
        context.registerReceiver(mDebugBroadcastReceiver, filterReceived, "com.quavatix.analyzeme.debug", null)
    }

    fun showOverlay(context: Context, activeRules: String) {
        val intent = Intent("com.quavatix.overlay").apply {
            putExtra("accessibility_rules_text", activeRules)
        }
        context.sendBroadcast(intent, "com.quavatix.analyzeme.debug")
    }

    private fun broadcastSettings(context: Context, accessibilityRules: String) {
        val intent = Intent("com.quavatix.send_settings").apply {
            putExtra("accessibility_rules_setting", accessibilityRules)
        }
        context.sendBroadcast(intent, "com.quavatix.analyzeme.debug")
    }

}
