/*
 * Reports a message's status with an authenticated GET that carries the status and id in the URL
 * path, and maps the reply to a MessageAckResponse.
 */
package com.quavatix.usagemonitor.android.network

internal class MessageStatusRequest(
    baseUrl: String,
    clientKey: String,
    messageId: Long,
    status: String,
    base64EncodedTotpSecret: String
) : AbstractGetRequest<MessageAckResponse>(
    buildMessageUrl(baseUrl, messageId, status), null,
    ClientCredentials(clientKey, base64EncodedTotpSecret)
) {
    companion object {
        private fun buildMessageUrl(baseUrl: String, messageId: Long, status: String): String {
            // For example, base "b", status "read" and id 42 give "b/read/messages/42". No query
            // parameters are added.
            return "${baseUrl}/${status}/messages/$messageId"
        }
    }

    override fun processResponse(genericResponse: GenericNetworkResponse): MessageAckResponse {
        return MessageAckResponse(genericResponse)
    }
}
