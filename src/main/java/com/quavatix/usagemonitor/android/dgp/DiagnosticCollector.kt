package com.quavatix.usagemonitor.android.dgp

import com.quavatix.usagemonitor.android.core.DeviceEnvironment
import com.quavatix.usagemonitor.android.diagnostics.AcceptedTermsDiagnostics
import com.quavatix.usagemonitor.android.diagnostics.AccessibilityDiagnostics
import com.quavatix.usagemonitor.android.diagnostics.NotificationDiagnostics
import com.quavatix.usagemonitor.android.diagnostics.PermissionDiagnostics
import com.quavatix.usagemonitor.android.diagnostics.SettingsDiagnostics
import com.quavatix.usagemonitor.android.diagnostics.VpnDiagnostics
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.DateFormatter
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import com.quavatix.usagemonitor.android.utils.VirtualClock
import org.json.JSONObject
import java.util.Date

/**
 * Collects the diagnostics sections of one period into a diagnostics package (DGP), which is
 * kept in DeviceEnvironment.filesDgp until it is uploaded.
 */
object DiagnosticCollector {
    @Volatile
    private var periodStart = 0L

    /** Starts a new collection period. */
    fun reset() {
        periodStart = VirtualClock.getCurrentVirtualTime()
    }

    @Synchronized
    fun collect(): JSONObject {
        val json = JSONObject()
        json.put("clientKey", PassiveSettings.getString("clientId"))
        json.put("deviceId", DeviceEnvironment.deviceId)
        json.put("appVersion", DeviceEnvironment.appVersion)
        json.put("osName", DeviceEnvironment.osName)
        json.put("osVersion", DeviceEnvironment.osVersion)
        if (periodStart > 0) json.put("periodStart", DateFormatter.formatTimestamp(Date(periodStart)))
        json.put("periodEnd", DateFormatter.formatTimestamp(Date(VirtualClock.getCurrentVirtualTime())))
        json.put("accessibility", AccessibilityDiagnostics.collectAccessibilityDiagnostics())
        json.put("acceptedTerms", AcceptedTermsDiagnostics.collectAcceptedTermsDiagnostics())
        json.put("notifications", NotificationDiagnostics.collectNotificationDiagnostics())
        json.put("permissions", PermissionDiagnostics.collectPermissionDiagnostics())
        json.put("settings", SettingsDiagnostics.collectSettingsDiagnostics())
        json.put("vpn", VpnDiagnostics.collectVpnDiagnostics())
        json.put("errors", ErrorLogger.getAndClearErrors())
        return json
    }

    /** Ends the period: its package is stored for upload and a new period starts. */
    fun endPeriodAndSave(): Boolean {
        val dgp = DgpBuilder(collect().toString()).toDgpBytes() ?: return false
        DeviceEnvironment.filesDgp.save(dgp, DgpFileStore.currentTimestamp())
        reset()
        return true
    }
}
