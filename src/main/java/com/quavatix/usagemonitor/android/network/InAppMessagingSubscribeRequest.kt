/*
 * Subscribes a client to in-app messaging by posting its client key as JSON; it also hands the
 * base request ClientCredentials built from the key and the TOTP secret.
 */
package com.quavatix.usagemonitor.android.network

import java.net.HttpURLConnection
import org.json.JSONObject

class InAppMessagingSubscribeRequest(
    baseUrl: String,
    private val clientKey: String,
    private val cipherKey: String?,
    base64EncodedTotpSecret: String
) : AbstractPostRequest<InAppMessagingSubscribeResponse>(baseUrl, ClientCredentials(clientKey, base64EncodedTotpSecret)) {

    override fun processResponse(genericResponse: GenericNetworkResponse): InAppMessagingSubscribeResponse {
        return InAppMessagingSubscribeResponse(genericResponse);
    }

    override fun configureConnection(conn: HttpURLConnection) {
        val json = JSONObject()
        json.put("clientKey", clientKey)
        // A null cipher key leaves the field out of the body entirely.
        cipherKey?.let {
            json.put("cipherKey", cipherKey)
        }
        val jsonStr = json.toString()
        setContentType(conn, "application/json; utf-8")
        writeBody(conn, jsonStr)
    }
}
