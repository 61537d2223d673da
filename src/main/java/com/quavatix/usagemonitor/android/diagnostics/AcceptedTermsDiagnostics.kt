/*
 * Builds a JSON record of the user's stored consent to the terms and to the privacy policy, read
 * from DiagnosticSettings. Both stored virtual times are read first. Each consent block is written
 * only when its time is above zero, so the result can hold both blocks, one of them, or nothing at
 * all. appendVirtualTimestamp turns a millisecond value into a VirtualClock timestamp, and that
 * timestamp writes itself into the same object.
 */
package com.quavatix.usagemonitor.android.diagnostics

import com.quavatix.usagemonitor.android.settings.DiagnosticSettings
import com.quavatix.usagemonitor.android.utils.VirtualClock
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

/**
 * Record the latest accepted terms & conditions and privacy policy user consent.
 */
object AcceptedTermsDiagnostics {

    @Throws(JSONException::class)
    fun collectAcceptedTermsDiagnostics(): JSONObject {
        val acceptedTermsJo = JSONObject()
        val diagnosticSettings = DiagnosticSettings

        // Both values are in milliseconds. Any value that is zero or below skips the matching
        // block below.
        val acceptedTermsMs = diagnosticSettings.getLong("acceptedTermsVirtualTime")
        val acceptedPrivacyMs = diagnosticSettings.getLong("acceptedPrivacyVirtualTime")

        if (acceptedTermsMs > 0) {
            // The event type id passed here is different from the one in the privacy block, so the
            // two timestamps are created with distinct ids.
            appendVirtualTimestamp(
                acceptedTermsJo,
                "acceptedTermsTime",
                acceptedTermsMs,
                530
            )
            // URL, hash and version are only written inside this block, so they appear only
            // together with the terms timestamp.
            acceptedTermsJo.put(
                "acceptedTermsUrl",
                diagnosticSettings.getString("acceptedTermsUrl")
            )
            acceptedTermsJo.put(
                "acceptedTermsHash",
                diagnosticSettings.getString("acceptedTermsHash")
            )
            acceptedTermsJo.put(
                "acceptedTermsVersion",
                diagnosticSettings.getString("acceptedTermsVersion")
            )

        }

        if (acceptedPrivacyMs > 0) {
            appendVirtualTimestamp(
                acceptedTermsJo,
                "acceptedPrivacyTime",
                acceptedPrivacyMs,
                531
            )
            // The settings key is acceptedPrivacyPolicyUrl while the JSON key is
            // acceptedPrivacyUrl. Renaming either one changes a different contract.
            acceptedTermsJo.put(
                "acceptedPrivacyUrl",
                diagnosticSettings.getString("acceptedPrivacyPolicyUrl")
            )
            acceptedTermsJo.put(
                "acceptedPrivacyHash",
                diagnosticSettings.getString("acceptedPrivacyHash")
            )
            acceptedTermsJo.put(
                "acceptedPrivacyVersion",
                diagnosticSettings.getString("acceptedPrivacyVersion")
            )
        }
        return acceptedTermsJo
    }

    /**
     * Wraps virtualTimeMs in a Date and asks VirtualClock for a timestamp tagged with eventTypeId.
     * The timestamp's appendToJson then decides what is written under fieldName.
     */
    private fun appendVirtualTimestamp(
        acceptedTermsJo: JSONObject,
        fieldName: String,
        virtualTimeMs: Long,
        eventTypeId: Int,
    ) {
        val eventVirtualTime = Date(virtualTimeMs)
        val timestamp = VirtualClock.createQueriedEventTimestampFromVirtualTime(eventVirtualTime, eventTypeId)
        timestamp.appendToJson(acceptedTermsJo, fieldName)
    }

}
