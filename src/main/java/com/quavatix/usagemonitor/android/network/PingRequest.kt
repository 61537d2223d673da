package com.quavatix.usagemonitor.android.network

/** Tells the server the client is alive; the answer is not used. */
internal class PingRequest(url: String) : AbstractGetRequest<GenericNetworkResponse>(url, null) {
    override fun processResponse(genericResponse: GenericNetworkResponse): GenericNetworkResponse = genericResponse
}
