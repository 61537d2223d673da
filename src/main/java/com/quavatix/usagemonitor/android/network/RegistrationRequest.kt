/*
 * Builds the registration POST body for three ways of signing up: a provisioning ID, an email and
 * password, or an existing client key. Each constructor stores its own credentials and nulls the
 * rest. configureConnection then gathers device details from DeviceEnvironment together with those
 * credentials into a map and writes it as a JSON body. The reply is read as a
 * RegistrationResponse.
 */
package com.quavatix.usagemonitor.android.network

import android.util.Base64
import com.quavatix.usagemonitor.android.core.DeviceEnvironment
import com.quavatix.usagemonitor.android.dgp.DgpBuilder
import com.quavatix.usagemonitor.android.utils.DateFormatter
import java.net.HttpURLConnection
import java.util.Date
import org.json.JSONObject

class RegistrationRequest : AbstractPostRequest<PanelistInfo> {
    private val provisionId: String?
    private val clientKey: String?
    private val emailAddress: String?
    private val password: String?
    private val clientIdentifier: String?
    private val totpSecret: ByteArray?
    private val clientType: ClientType

    /**
     * Provisioning sign-up; clientKey, email and password stay null, so they are left out of the
     * body.
     */
    constructor(baseUrl: String, provId: String?, clientIdentifier: String?, totpSecret: ByteArray?, clientType: ClientType) : super(baseUrl) {
        this.provisionId = provId
        this.clientKey = null
        this.emailAddress = null
        this.password = null
        this.clientIdentifier = clientIdentifier
        this.totpSecret = totpSecret
        this.clientType = clientType
    }

    /**
     * Email-and-password sign-up; the provisioning ID and client key stay null.
     */
    constructor(baseUrl: String, emailAddress: String?, userPassword: String?, clientIdentifier: String?, totpSecret: ByteArray?, clientType: ClientType)
            : super(baseUrl) {

        this.provisionId = null
        this.clientKey = null
        this.emailAddress = emailAddress
        this.password = userPassword
        this.clientIdentifier = clientIdentifier
        this.totpSecret = totpSecret
        this.clientType = clientType
    }

    /**
     * Client-key sign-up; clientIdentifier is null here, so no clientIdentifierValue is sent.
     */
    constructor(baseUrl: String, clientKey: String?, totpSecret: ByteArray?, clientType: ClientType) : super(baseUrl) {
        this.provisionId = null
        this.clientKey = clientKey
        this.emailAddress = null
        this.password = null
        this.clientIdentifier = null
        this.totpSecret = totpSecret
        this.clientType = clientType
    }

    /**
     * Declared as PanelistInfo, the type the base request is parameterized with;
     * RegistrationResponse sets its status.
     */
    override fun processResponse(genericResponse: GenericNetworkResponse): PanelistInfo {
        return RegistrationResponse(genericResponse)
    }

    override fun configureConnection(conn: HttpURLConnection) {
        val params = buildParams(provisionId, clientKey, emailAddress,
                password, clientIdentifier, totpSecret, clientType)

        val json = JSONObject()
        for (param in params) {
            // Every value is already a string, so roaming is sent as the text "true" or "false",
            // not as a JSON boolean.
            json.put(param.key, param.value)
        }
        val jsonString = json.toString()

        setContentType(conn, "application/json; utf-8")
        writeBody(conn, jsonString)
    }

    private fun buildParams(provId: String?, clientKey: String?, emailAddress: String?, userPassword: String?,
                    clientIdentifier: String?, totpSecret: ByteArray?, clientType: ClientType): Map<String, String> {

        val params = HashMap<String, String>()
        val manufacturer = DeviceEnvironment.deviceManufacturer
        val model = DeviceEnvironment.deviceModel
        params["osName"] = DeviceEnvironment.osName
        params["osVersion"] = DeviceEnvironment.osVersion
        if (manufacturer != null) {
            params["deviceManufacturer"] = manufacturer
        }
        if (model != null) {
            params["deviceModel"] = model
        }
        val roaming = DeviceEnvironment.isRoaming
        params["roaming"] = roaming.toString()
        params["appVersion"] = DeviceEnvironment.appVersion
        if (clientIdentifier != null) {
            params["clientIdentifierValue"] = clientIdentifier
        }

        // Blank filtering covers only the device fields gathered so far; removal happens on a
        // copy, so the loop over the params keys is not disturbed.
        val nonNullParams = HashMap(params)
        for (key in params.keys) {
            val value = params[key]
            // A value made only of characters at or below the space character counts as blank,
            // e.g. a model of "  " is dropped.
            if (value == null || value.trim { it <= ' ' }.isEmpty()) {
                nonNullParams.remove(key)
            }
        }
        // Credentials are added after the filter, so they are sent even when empty; an empty
        // password string still appears in the body.
        if (provId != null) {
            nonNullParams["provId"] = provId
        }
        if (clientKey != null) {
            nonNullParams["clientKey"] = clientKey
        }
        if (emailAddress != null) {
            nonNullParams["emailAddress"] = emailAddress
        }
        if (userPassword != null) {
            nonNullParams["password"] = userPassword
        }
        nonNullParams["deviceId"] = DeviceEnvironment.deviceId
        // Concatenation sends the platform value as text.
        nonNullParams["deviceIdVersion"] = "" + DeviceEnvironment.platform
        // Any type other than SURVEY, that is PASSIVEMETER, is sent as "passivemeter".
        nonNullParams["clientType"] = if (clientType == ClientType.SURVEY) "survey" else "passivemeter"
        // The timestamp is taken when the body is built, not when the request object is created.
        nonNullParams["clientTime"] = DateFormatter.formatTimestamp(Date())
        nonNullParams["brandId"] = DeviceEnvironment.packageName
        if (totpSecret != null) {
            // DgpBuilder encrypts the raw secret bytes, and the result is Base64-encoded with
            // NO_WRAP so the value has no line breaks.
            val encryptedBytes = DgpBuilder.encrypt(totpSecret)
            val encryptedAsString = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
            nonNullParams["totpSecret"] = encryptedAsString
        }
        return nonNullParams
    }

    enum class ClientType {
        PASSIVEMETER,
        SURVEY
    }
}
