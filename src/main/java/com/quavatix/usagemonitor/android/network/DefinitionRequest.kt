/*
 * Fetches a definition by sending its id as the single query parameter definitionId, and returns
 * the raw response for the caller to parse.
 */
package com.quavatix.usagemonitor.android.network

internal class DefinitionRequest(
    baseUrl: String,
    definitionId: String
) : AbstractGetRequest<GenericNetworkResponse>(baseUrl, buildDefinitionParameters(definitionId)) {
    companion object {
        private fun buildDefinitionParameters(id: String): Map<String, String> {
            return hashMapOf("definitionId" to id)
        }
    }

    override fun processResponse(genericResponse: GenericNetworkResponse): GenericNetworkResponse {
        return genericResponse
    }
}
