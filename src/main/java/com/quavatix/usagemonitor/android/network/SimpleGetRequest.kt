package com.quavatix.usagemonitor.android.network

/**
 * A simple get request that returns the bare network response, without parsing it.
 */
class SimpleGetRequest(
    url: String,
    parameterMap: Map<String, String>? = null
) : AbstractGetRequest<GenericNetworkResponse>(url, parameterMap) {

    /**
     * Passes the raw response through unchanged, so callers check status and body themselves.
     */
    override fun processResponse(genericResponse: GenericNetworkResponse): GenericNetworkResponse {
        return genericResponse
    }
}
