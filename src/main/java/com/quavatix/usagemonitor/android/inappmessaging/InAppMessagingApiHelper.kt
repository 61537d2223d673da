/*
 * Talks to the in-app messaging endpoints: it registers a fresh TOTP seed for the client,
 * subscribes to messaging and posts per-message statuses. startRegistration runs registration on a
 * new thread. Only when the register call reports SUCCESSFUL is the seed encoded and saved in
 * InternalSettings and passed to subscribe. subscribe stores the cipher key, channels, subscribe
 * key and token that come back, and sendStatus passes the saved "totpSec" setting to each status
 * request. URLs come from PassiveSettings, and a missing URL or client id makes each call give up.
 */
package com.quavatix.usagemonitor.android.inappmessaging

import com.quavatix.usagemonitor.android.network.InAppMessagingSubscribeRequest
import com.quavatix.usagemonitor.android.network.InAppMessagingSubscribeResponse
import com.quavatix.usagemonitor.android.network.AbstractPostRequest
import com.quavatix.usagemonitor.android.network.MessageStatusRequest
import com.quavatix.usagemonitor.android.network.PanelistInfo
import com.quavatix.usagemonitor.android.network.RegistrationRequest
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.RMLog
import com.quavatix.usagemonitor.android.utils.TotpGenerator

import java.util.UUID

object InAppMessagingApiHelper {
    private fun registerAndSubscribe() {
        val clientKey = PassiveSettings.getString("clientId")
        if (clientKey != null) {
            val secret = TotpGenerator.generateRandomSeed()
            val statusResponse = register(clientKey, secret)
            RMLog.logV("InAppMessagingApiHelper: register API returned ${statusResponse?.status}")
            // A null response, which happens when no registration URL is set, or any other status
            // skips subscribing and logs the failure.
            if (statusResponse?.status == PanelistInfo.LoginStatus.SUCCESSFUL) {
                val encodedSecret = InternalSettings.encodeAndSaveTotpSecret(secret)
                // If encoding yields null, subscribing is skipped.
                if (encodedSecret != null) {
                    RMLog.logV("InAppMessagingApiHelper: subscribing to in-app messaging")
                    subscribe(clientKey, encodedSecret)
                }
            }
            else RMLog.logV("InAppMessagingApiHelper: failed to register the TOTP secret")
        }
    }

    fun subscribe(clientKey: String, base64EncodedTotpSecret: String): Boolean {
        val sendRequest: AbstractPostRequest<InAppMessagingSubscribeResponse>
        val url = PassiveSettings.getString("inAppMessagingSubscribeUrl") ?: return false
        if (url.isBlank()) return false

        var cipherKey = InternalSettings.getString("inAppMessageCipherKey")

        // A cipher key is only sent when none is stored: a new random UUID is generated and sent.
        // Otherwise the request carries null and the stored key is kept.
        if (cipherKey.isNullOrBlank()) {
            cipherKey = UUID.randomUUID().toString()
            sendRequest = InAppMessagingSubscribeRequest(
                url,
                clientKey,
                cipherKey,
                base64EncodedTotpSecret
            )
        }
        else {
            sendRequest = InAppMessagingSubscribeRequest(
                url,
                clientKey,
                null,
                base64EncodedTotpSecret
            )
        }

        val response = sendRequest.run()
        if (response.isSuccessful) {
            val channels = response.channels
            val subkey = response.subKey
            val authKey = response.token
            // Settings are only written on success. The cipher key is saved in both branches, so a
            // newly generated UUID becomes the stored key for later subscribes, and null channels,
            // subKey or token are simply not written.
            with (InternalSettings.getEditor()) {
                set("inAppMessageCipherKey", cipherKey)
                channels?.toString()?.let { set("inAppMessageChannelsAsJsonArray", it) }
                subkey?.let { set("inAppMessageSubscribeKey", it) }
                authKey?.let { set("inAppMessageAuthKey", it) }
                commit()
            }
        }
        return response.isSuccessful
    }

    fun sendStatus(clientKey: String, messageId: Long, status: String): Boolean {
        val url = PassiveSettings.getString("inAppMessagingStatusUrl")
        val secret = InternalSettings.getString("totpSec")
        // Returns false without making a request when there is no status URL or no saved secret,
        // and the inbox then keeps the message pending.
        if (url.isNullOrBlank() || secret.isNullOrEmpty()) return false
        val response = MessageStatusRequest(url, clientKey, messageId, status, secret).run()
        return response.isAcknowledged
    }

    fun startRegistration() {
        Thread { registerAndSubscribe() }.start()
    }

    private fun register(clientKey: String, totpSecret: ByteArray): PanelistInfo? {
        RMLog.logV("InAppMessagingApiHelper: calling  registration API using POST request")
        val registrationRequest = RegistrationRequest(
            PassiveSettings.getString("urlRegistration") ?: return null,
            clientKey,
            totpSecret,
            RegistrationRequest.ClientType.PASSIVEMETER)
        return registrationRequest.run()
    }
}
