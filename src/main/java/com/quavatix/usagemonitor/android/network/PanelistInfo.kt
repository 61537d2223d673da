/*
 * Holds panelist data parsed from a login or authenticate JSON payload. Subclasses call
 * parseCredentials and parseClientIdentifiers on the payload and set status. Only this class can
 * write the other properties, so readers see whatever the last parse stored. Any field a parse
 * does not touch keeps its earlier value.
 */
package com.quavatix.usagemonitor.android.network

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Base class storing information about the current panelist.
 *
 */
abstract class PanelistInfo() {
    // Result of the login process
    enum class LoginStatus {
        /**
         * Only the setter for status is open to subclasses, and the subclasses decide which value
         * is stored.
         */
        SUCCESSFUL, INVALID_CREDENTIALS, INVALID_RESPONSE, AMBIGUOUS_CLIENT, NETWORK_ERROR, UNKNOWN_ERROR
    }

    // Protected setter methods
    var status: LoginStatus? = null
        protected set

    var clientKey: String? = null
        private set

    var displayName: String? = null
        private set

    var panelistId: String? = null
        private set

    /**
     * parseClientIdentifiers replaces this list as a whole rather than appending to it.
     */
    var clientIdentifierValues = arrayListOf<String>()
        private set

    var clientIdentifierScreenTitle: String = ""
        private set

    /**
     * Parse the saved credentials in the Login/Authenticate response
     *
     * @param payloadJson JSON returned by the Login/Authenticate request
     */
    protected fun parseCredentials(payloadJson: JSONObject) {
        // Credentials
        if (payloadJson.has("clientKey")) {
            // Each credential is overwritten only when its key is present, so a payload without
            // displayName keeps the previous value.
            this.clientKey = payloadJson.getString("clientKey")
        }

        if (payloadJson.has("displayName")) {
            this.displayName = payloadJson.getString("displayName")
        }

        if (payloadJson.has("panelistId")) {
            this.panelistId = payloadJson.getString("panelistId")
        }
    }

    protected fun parseClientIdentifiers(payloadJson: JSONObject) {

        val clientIdentifiers = ArrayList<ClientIdentifier>()
        val collectedClientIdentifiers = ArrayList<String>()
        try {
            // A missing clientIdentifiers array, or any entry lacking a type or value, throws
            // JSONException to the caller. Because the fields are assigned after the loop, a
            // failed parse leaves the previous values in place.
            val clientIdJsonArray = payloadJson.getJSONArray("clientIdentifiers")
            for (i in 0 until clientIdJsonArray.length()) {
                val curId = clientIdJsonArray.getJSONObject(i)
                val type = curId.getString("clientIdentifierType")
                val value = curId.getString("clientIdentifierValue")
                clientIdentifiers.add(ClientIdentifier(type, value))
                collectedClientIdentifiers.add(value)
            }
            this.clientIdentifierValues = collectedClientIdentifiers
            // If clientIdentifierScreenTitle is missing, getString throws after
            // clientIdentifierValues has already been replaced, so the two fields can disagree.
            this.clientIdentifierScreenTitle = payloadJson.getString("clientIdentifierScreenTitle") ?: ""
        }  catch (e: JSONException){
            throw e
        }

    }

    class ClientIdentifier(type: String, value: String) {
        enum class ClientIdentifierType {
            MOBILE_NUMBER, NAME
        }

        private val value: String
        private val type: ClientIdentifierType

        init {

            this.value = value
            // Only the exact string "MobileNumber" yields MOBILE_NUMBER. Any other text, including
            // an unknown type, becomes NAME.
            this.type = when {
                type == "MobileNumber" -> ClientIdentifierType.MOBILE_NUMBER
                else -> ClientIdentifierType.NAME
            }
        }
    }

}
