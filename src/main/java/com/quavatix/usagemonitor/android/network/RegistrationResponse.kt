/*
 * Maps a registration reply to a login status on the PanelistInfo it extends. The HTTP status code
 * picks the branch. A 200 reply reads the body's result field, and 500 means a network error. Any
 * 4xx reads the code of an error object, and anything else is an unknown error.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.RMLog
import java.net.HttpURLConnection
import org.json.JSONException
import org.json.JSONObject

class RegistrationResponse constructor(genericResponse: GenericNetworkResponse) : PanelistInfo() {
    init {
        when (genericResponse.httpStatusCode) {
            HttpURLConnection.HTTP_OK -> {
                handleResponseBody(genericResponse)
            }
            HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                status = LoginStatus.NETWORK_ERROR
            }
            in clientErrorRange -> {
                // Only a JSON body is inspected; without one, this branch assigns no status.
                val jsonObject = genericResponse.getResponseAsJSONObject()
                if (jsonObject != null) {
                    try {
                        val errorObject = jsonObject.getJSONObject("error")
                        val errorCode = errorObject.getInt("code")
                        RMLog.logV("RegistrationResponse received error code: $errorCode, message: ${errorObject.getString("message")}")
                        // The error code alone picks the status: 4 gives INVALID_CREDENTIALS, 2
                        // gives INVALID_RESPONSE, and any other code gives NETWORK_ERROR; the
                        // message is only logged.
                        when (errorCode) {
                            4 -> {
                                RMLog.logV("RegistrationResponse result INVALID_CREDENTIALS")
                                status = LoginStatus.INVALID_CREDENTIALS
                            }
                            2 -> {
                                RMLog.logV("RegistrationResponse result INVALID_RESPONSE")
                                status = LoginStatus.INVALID_RESPONSE
                            }
                            else -> {
                                RMLog.logV("RegistrationResponse result NETWORK_ERROR")
                                status = LoginStatus.NETWORK_ERROR
                            }
                        }
                    } catch (e: JSONException) {
                        RMLog.logV("RegistrationResponse result UNKNOWN_ERROR, can't parse error object")
                        status = LoginStatus.UNKNOWN_ERROR
                    }
                }
            }
            else -> {
                RMLog.logV("RegistrationResponse result UNKNOWN_ERROR")
                status = LoginStatus.UNKNOWN_ERROR
            }
        }
    }

    private fun handleResponseBody(genericResponse: GenericNetworkResponse) {
        try {
            val jsonObject = genericResponse.getResponseAsJSONObject()
            if (jsonObject != null) {
                // getString throws if result is absent, and the JSONException handler turns that
                // into INVALID_RESPONSE.
                val result = jsonObject.getString("result")

                RMLog.logV("RegistrationResponse result: $result")
                // Only the exact strings "Registered" and "AmbiguousClient" are accepted; any
                // difference in case or spelling gives INVALID_RESPONSE.
                if (result == "Registered") {
                    // Status is set before parsing, so if parseCredentials throws a JSON or cast
                    // error, the catch below replaces SUCCESSFUL with INVALID_RESPONSE.
                    status = LoginStatus.SUCCESSFUL
                    parseCredentials(jsonObject)
                } else if (result == "AmbiguousClient") {
                    status = LoginStatus.AMBIGUOUS_CLIENT
                    parseClientIdentifiers(jsonObject)
                } else {
                    status = LoginStatus.INVALID_RESPONSE
                }
            } else {
                status = LoginStatus.INVALID_RESPONSE
            }
        } catch (e: java.lang.ClassCastException) {
            RMLog.logV("RegistrationResponse result INVALID_RESPONSE ClassCastException ${e.message}")
            status = LoginStatus.INVALID_RESPONSE
        } catch (e: JSONException) {
            RMLog.logV("RegistrationResponse result INVALID_RESPONSE JSONException ${e.message}")
            status = LoginStatus.INVALID_RESPONSE
        }
    }

    companion object {
        /**
         * Covers every 4xx code, inclusive at both ends.
         */
        private val clientErrorRange = 400..499
    }
}
