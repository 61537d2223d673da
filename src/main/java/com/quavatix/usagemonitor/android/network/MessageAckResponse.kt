/*
 * Treats a message status call as acknowledged only when the server answers 204 No Content.
 */
package com.quavatix.usagemonitor.android.network

internal class MessageAckResponse(genericResponse: GenericNetworkResponse) {
    val isAcknowledged = genericResponse.httpStatusCode == 204
}
