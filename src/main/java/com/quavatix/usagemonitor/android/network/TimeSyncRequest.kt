/*
 * Sends the client's virtual time, device time, uptime and event counter to the server as GET
 * parameters, and wraps the reply in a TimeSyncResponse.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.DateFormatter
import com.quavatix.usagemonitor.android.utils.VirtualDate

internal class TimeSyncRequest(
    baseUrl: String,
    virtualDate: VirtualDate
) : AbstractGetRequest<TimeSyncResponse>(baseUrl, buildTimeSyncParameters(virtualDate)) {
    companion object {
        private fun buildTimeSyncParameters(virtualDate: VirtualDate): Map<String, String> {
            val parameters = hashMapOf<String, String>()
            // Both timestamps go through DateFormatter, while uptime and the event counter are
            // sent as plain decimal strings.
            parameters["virtualTime"] = DateFormatter.formatTimestamp(virtualDate.virtualTime)
            parameters["deviceTime"] = DateFormatter.formatTimestamp(virtualDate.deviceTime)
            parameters["uptime"] = "${virtualDate.deviceUptime}"
            parameters["webUrlEventCounter"] = "${virtualDate.eventCounter}"

            return parameters
        }
    }

    override fun processResponse(genericResponse: GenericNetworkResponse): TimeSyncResponse {
        return TimeSyncResponse(genericResponse)
    }
}
