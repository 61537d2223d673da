/*
 * Holds an HTTP status and an optional raw body, with helpers that decode the body as UTF-8 text
 * or as a JSON object.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.RMLog
import org.json.JSONObject
import org.json.JSONTokener

class GenericNetworkResponse(val rawResponse: ByteArray?, val httpStatusCode: Int) {
    /**
     * Only exactly 200 counts as success, so 201 or 204 do not.
     */
    val successful = httpStatusCode == 200

    /**
     * Returns null for a missing body or for a top-level value that is not an object, such as an
     * array. Malformed JSON throws JSONException from nextValue, and callers must catch it.
     */
    fun getResponseAsJSONObject(): JSONObject? {
        rawResponse?.let {
            val value = JSONTokener(getResponseAsString()).nextValue()
            if (value != null && value is JSONObject) {
                return value
            }
            RMLog.logE("Invalid response received: $value")
        }

        return null
    }

    fun getResponseAsString(): String? {
        return rawResponse?.let { String(it, Charsets.UTF_8) }
    }
}
