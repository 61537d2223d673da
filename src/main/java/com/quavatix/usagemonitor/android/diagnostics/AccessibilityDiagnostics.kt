/*
 * Gathers accessibility state into one JSON object: permission status from UMSDK, the rules
 * source, the packages of enabled services, whether the proxy service runs, seconds since the last
 * event, the smart node refresh setting and the rules engine version. Diagnostics from the
 * accessibility service process are fetched through DiagnosticsProxy and merged last, so any key
 * they share with a locally built key replaces it. The method is synchronized on the object, so
 * concurrent callers build their reports one at a time.
 */
package com.quavatix.usagemonitor.android.diagnostics

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.accessibility.interprocess.DiagnosticsProxy
import com.quavatix.usagemonitor.android.accessibility.interprocess.EventTimeProxy
import com.quavatix.usagemonitor.android.accessibility.mainprocess.AccessibilityRulesManager
import com.quavatix.usagemonitor.android.accessibility.mainprocess.AccessibilityStatus
import com.quavatix.usagemonitor.android.accessibility.mainprocess.ProxyAccessibilityService
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AccessibilityDiagnostics {
    /**
     * Returns a JSON Array with the package names of all enabled Accessibility Services
     */
    private fun buildEnabledPackagesArray(): JSONArray {
        val enabledPackages = JSONArray()
        val packages = AccessibilityStatus.getEnabledServices()
        for (pkg in packages) {
            enabledPackages.put(
                pkg.packageName
            )
        }
        return enabledPackages
    }

    /**
     * Collects Accessibility status data into a JSON object.
     */
    @Throws(JSONException::class)
    @Synchronized
    fun collectAccessibilityDiagnostics(): JSONObject {
        val accessibilityDetails = JSONObject()
        val requiredPermissionStatus = UMSDK.getAccessibilityPermissionStatus()
        // required is false only for FEATURE_NOT_ENABLED. PERMISSION_REQUIRED and
        // PERMISSION_GRANTED both count as required.
        val required = requiredPermissionStatus != UMSDK.PermissionStatus.FEATURE_NOT_ENABLED
        accessibilityDetails.put("required", required)

        // enabled is written only when required is true. When the feature is off, readers find the
        // key missing rather than false.
        if (required) {
            val enabled = requiredPermissionStatus == UMSDK.PermissionStatus.PERMISSION_GRANTED
            accessibilityDetails.put("enabled", enabled)
        }

        // Rule source
        val ruleSource = AccessibilityRulesManager.getRulesSource()
        accessibilityDetails.put(
            "accessibilityRules", ruleSource
        )
        // Enabled accessibility packages
        accessibilityDetails.put(
            "enabledAccessibilityPackages",
            buildEnabledPackagesArray()
        )

        // Service running
        val running = ProxyAccessibilityService.isRunning()
        accessibilityDetails.put("serviceRunning", running)

        // Time since the last accessibility event
        val appMonitorSecondsSinceLastLog = EventTimeProxy.getSecondsSinceLastEvent()
        accessibilityDetails.put("secondsSinceLastEvent", appMonitorSecondsSinceLastLog)

        // Node tree processing method
        accessibilityDetails.put(
            "useSmartNodeRefresh",
            PassiveSettings.getBoolean("accessibilityUseSmartNodeRefresh")
        )

        // Rules Engine version
        accessibilityDetails.put(
            "rulesEngineVersion",
            AccessibilityStatus.getVersion()
        )

        // Diagnostics from the accessibility service process
        val diagnosticsFromA11yServiceProcess: JSONObject? = DiagnosticsProxy.requestDiagnostics()
        // A null reply leaves only the local keys. Otherwise each remote key is copied with put,
        // which overwrites. For example, a remote serviceRunning would replace the local one.
        if (diagnosticsFromA11yServiceProcess != null) {
            val diagnosticsKeys = diagnosticsFromA11yServiceProcess.keys()
            while (diagnosticsKeys.hasNext()) {
                val diagnosticsKey = diagnosticsKeys.next()
                accessibilityDetails.put(diagnosticsKey, diagnosticsFromA11yServiceProcess.get(diagnosticsKey))
            }
        }

        return accessibilityDetails
    }
}
