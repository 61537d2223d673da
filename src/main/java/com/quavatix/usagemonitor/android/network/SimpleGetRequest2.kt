package com.quavatix.usagemonitor.android.network

/**
 * A simple get request that returns the bare network response, without parsing it.
 */
class SimpleGetRequest2 constructor(
    url: String
) : AbstractGetRequest<GenericNetworkResponse>(url, null) {

    /**
     * Returns the response unchanged, leaving status and body checks to the caller.
     */
    override fun processResponse(genericResponse: GenericNetworkResponse): GenericNetworkResponse {
        return genericResponse
    }
}
