/*
 * Reads channels, a subscribe key and an access token from a subscribe reply; each is parsed only
 * when the status is 200 and its key is present, otherwise it stays null.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.RMLog
import org.json.JSONArray
import org.json.JSONObject

class InAppMessagingSubscribeResponse constructor(genericResponse: GenericNetworkResponse) {
    /**
     * Taken from the generic response and not tied to the parsing below, so it can disagree with
     * whether channels, subKey or token were filled.
     */
    val isSuccessful = genericResponse.successful

    var channels: JSONArray? = null
        private set(value) {
            field = value
        }

    var subKey: String? = null
        private set(value) {
            field = value
        }

    private var accessControl: JSONObject? = null
        set(value) {
            field = value
        }
    var token: String? = null
        private set(value) {
            field = value
        }

    init {
        if (genericResponse.httpStatusCode == 200) {
            try {
                genericResponse.getResponseAsJSONObject()?.let { responseJson ->
                    if (responseJson.has("channels")) {
                        channels = responseJson.getJSONArray("channels")
                    }
                    if (responseJson.has("subKey")) {
                        subKey = responseJson.getString("subKey")
                    }
                    if (responseJson.has("accessControl")) {
                        accessControl = responseJson.getJSONObject("accessControl")
                        // The token is read only from inside accessControl; a missing token field
                        // throws and is caught below.
                        token = accessControl?.getString("token")
                    }
                }
            } catch (e: Exception) {
                // A failure stops parsing but keeps fields already assigned, e.g. channels stays
                // set if reading subKey then throws.
                RMLog.logV("InAppMessagingSubscribeResponse exception ${e.message}")
            }
        }
    }

}
