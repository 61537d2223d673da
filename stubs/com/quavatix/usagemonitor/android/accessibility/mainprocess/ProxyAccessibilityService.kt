// Stand-in for the SDK's accessibility service (a device service that runs the rules engine on
// the screen's node tree): it only reports whether Android has connected it.
package com.quavatix.usagemonitor.android.accessibility.mainprocess

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

class ProxyAccessibilityService : AccessibilityService() {

    override fun onServiceConnected() {
        running = true
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    companion object {
        @Volatile
        private var running = false

        fun isRunning(): Boolean = running
    }
}
