/*
 * Extracts the server time from a time sync reply and records whether the sync succeeded.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.RMLog
import org.json.JSONException

internal class TimeSyncResponse(genericResponse: GenericNetworkResponse) {
    val serverTimeMillis: Long
    val isSuccessful: Boolean

    init {
        // serverTimeMillis must be set first because isSuccessful reads it.
        serverTimeMillis = parseServerTime(genericResponse)
        isSuccessful = genericResponse.successful && serverTimeMillis != -1L
    }

    /**
     * Reads ServerTimeUtc as seconds and converts it to milliseconds with truncation, e.g. 12.3456
     * gives 12345. Any failure returns -1, including a non-200 status, a missing key or a body
     * that is not an object.
     */
    private fun parseServerTime(genericResponse: GenericNetworkResponse):Long {
        if (genericResponse.successful) {
            try {
                genericResponse.getResponseAsJSONObject()?.let {
                    val serverTimeSeconds = it.getDouble("ServerTimeUtc")
                    return (serverTimeSeconds * 1000.0).toLong()
                }
            } catch (e: JSONException) {
                RMLog.logE("Error parsing Time Sync JSON ${(e.message)}")
            }
        }

        return -1L
    }
}
