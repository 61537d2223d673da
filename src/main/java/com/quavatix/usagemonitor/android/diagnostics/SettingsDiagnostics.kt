/*
 * Reports device-specific behaviours as booleans. Four values come from DeviceSpecificPatterns
 * matchers and one from SdkCore's battery optimisation check. The method is synchronized and
 * builds a fresh object on each call.
 */
package com.quavatix.usagemonitor.android.diagnostics

import com.quavatix.usagemonitor.android.core.SdkCore
import com.quavatix.usagemonitor.android.settings.DeviceSpecificPatterns
import org.json.JSONException
import org.json.JSONObject

object SettingsDiagnostics {

    /**
     * Collects diagnostic data for Settings dependent behaviours controlled by [DeviceSpecificPatterns].
     */
    @Throws(JSONException::class)
    @Synchronized
    fun collectSettingsDiagnostics(): JSONObject {
        val settingsJson = JSONObject()

        val patterns = DeviceSpecificPatterns
        settingsJson.put("showSwipeAwayWarningEnabled", patterns.matchesSwipeAwayWarning())
        settingsJson.put("excludeFromRecentsEnabled", patterns.matchesExcludeFromRecents())
        settingsJson.put("promptToLockToRecentsScreenEnabled", patterns.matchesLockToRecentsPrompt())
        settingsJson.put("promptToIgnoreBatteryOptimisationEnabled", patterns.matchesBatteryOptimisationPrompt())
        // Unlike the four keys above, this value comes from SdkCore rather than from a
        // DeviceSpecificPatterns matcher.
        settingsJson.put("batteryOptimisationDisabled", SdkCore.isIgnoringBatteryOptimizations())

        return settingsJson
    }
}
