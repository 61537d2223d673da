/*
 * Requests configuration by sending the client key and the revision the client already holds, then
 * wraps the reply in a ConfigurationResponse.
 */
package com.quavatix.usagemonitor.android.network

class ConfigurationRequest : AbstractGetRequest<ConfigurationResponse> {

    constructor(
        baseUrl: String,
        clientKey: String,
        currentRevision: Int) : super(baseUrl, buildRevisionParams(clientKey, currentRevision))

    override fun processResponse(genericResponse: GenericNetworkResponse): ConfigurationResponse {
        return ConfigurationResponse(genericResponse)
    }

    companion object {

        fun buildRevisionParams(clientKey: String, currentRevision: Int): Map<String, String> {
            val params = HashMap<String, String>()
            params["clientKey"] = clientKey
            // Concatenation turns the revision number into text, e.g. 12 becomes "12".
            params["currentRevision"] = "" + currentRevision
            return params
        }
    }
}
