package com.quavatix.usagemonitor.android.accessibility.mainprocess

import com.quavatix.usagemonitor.android.files.AccessibilityRulesFileStore
import com.quavatix.usagemonitor.android.network.SimpleGetRequest
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * Keeps the accessibility rules: inline in the "accessibilityRules" setting, or downloaded from
 * "accessibilityRulesUrl" into AccessibilityRulesFileStore. Inline rules win.
 */
object AccessibilityRulesManager {

    /** Blocking. Downloads the rules when their URL has changed since the last download. */
    fun checkForRulesUpdates(): Boolean {
        val url = PassiveSettings.getString("accessibilityRulesUrl")
        if (url.isNullOrEmpty()) {
            AccessibilityRulesFileStore.deleteRules()
            return true
        }
        if (url == InternalSettings.getString("lastAccessibilityRulesUrlLoaded") && AccessibilityRulesFileStore.hasRules()) return true
        val response = SimpleGetRequest(url).run()
        val rules = response.rawResponse
        if (!response.successful || rules == null) {
            RMLog.logE("AccessibilityRulesManager: download from $url failed")
            return false
        }
        AccessibilityRulesFileStore.saveRules(rules)
        InternalSettings.getEditor().apply { set("lastAccessibilityRulesUrlLoaded", url) }.commit()
        return true
    }

    /** Where the rules in force come from, for diagnostics: "settings", the download URL, or "none". */
    fun getRulesSource(): String = when {
        !PassiveSettings.getString("accessibilityRules").isNullOrEmpty() -> "settings"
        AccessibilityRulesFileStore.hasRules() -> InternalSettings.getString("lastAccessibilityRulesUrlLoaded") ?: "file"
        else -> "none"
    }
}
