package com.quavatix.usagemonitor.android.accessibility.mainprocess

import android.content.ComponentName
import android.provider.Settings
import com.quavatix.usagemonitor.android.init.ContextProvider

/** The state of the accessibility services as Android reports it. */
object AccessibilityStatus {

    /** Version of the rules engine (genericrules) that matches the rules. */
    private const val RULES_ENGINE_VERSION = 1

    fun getEnabledServices(): List<ComponentName> {
        val resolver = ContextProvider.getApplicationContext().contentResolver
        val enabled = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return emptyList()
        return enabled.split(':').mapNotNull { ComponentName.unflattenFromString(it) }
    }

    /** The SDK's accessibility service is connected. */
    fun isServiceReady(): Boolean = ProxyAccessibilityService.isRunning()

    fun getVersion(): Int = RULES_ENGINE_VERSION
}
