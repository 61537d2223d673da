/*
 * Posts a heartbeat for a survey client, sending its key as surveyClientKey plus the current
 * device time, and hands back the raw response for the caller to inspect.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.DateFormatter
import java.net.HttpURLConnection
import java.util.Date
import org.json.JSONObject

class SurveyHeartbeatRequest(url: String, private val clientKey: String)
    : AbstractPostRequest<GenericNetworkResponse>(url) {

    override fun configureConnection(conn: HttpURLConnection) {
        val json = JSONObject()
        json.put("surveyClientKey", clientKey)
        // The time is read when the connection is configured and is written in ISO form.
        json.put("deviceDateComplete", DateFormatter.formatIsoTimestamp(Date()))

        val jsonString = json.toString()

        setContentType(conn, "application/json; utf-8")
        writeBody(conn, jsonString)
    }

    override fun processResponse(genericResponse: GenericNetworkResponse): GenericNetworkResponse {
        return genericResponse
    }
}
