/*
 * Builds and runs a blocking HTTP GET, then hands the outcome to a subclass. run() calls
 * executeGet. executeGet turns baseUrl and the parameter map into a URL through buildUrl, applies
 * timeouts and optional TOTP Basic authentication from BaseHttpRequest, and reads the status code.
 * Every outcome, including URL and I/O failures, is folded into a GenericNetworkResponse, so
 * processResponse receives a response object instead of an exception.
 */
package com.quavatix.usagemonitor.android.network

import android.net.Uri
import com.quavatix.usagemonitor.android.utils.RMLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

abstract class AbstractGetRequest<ResponseType>(
    private val baseUrl: String,
    private val parameters: Map<String, String>?,
    private val totpSettings: ClientCredentials? = null
) : BaseHttpRequest() {
    companion object {
        /**
         * The error body is read for statuses 400 to 499 inclusive, while any other non-200 code
         * leaves the body null.
         */
        private val clientErrorRange = 400..499
    }

    abstract fun processResponse(genericResponse: GenericNetworkResponse): ResponseType

    /**
     * Query parameters are appended in the map's iteration order, so a HashMap gives no fixed
     * order. Returns null instead of throwing when the built string is not a valid URL.
     */
    private fun buildUrl(baseUrl: String, parameters: Map<String, String>?): URL? {
        val uriBuilder = Uri.parse(baseUrl).buildUpon()
        parameters?.let {
            for (key in parameters.keys) {
                val value = parameters[key]
                RMLog.logV("AbstractGetRequest GET parameter: $key = $value")
                uriBuilder.appendQueryParameter(key, value)
            }
        }
        var url: URL? = null
        try {
            url = URL(uriBuilder.toString())
        } catch (e: MalformedURLException) {
            RMLog.logE("MalformedURLException ${e.message}")
        }
        return url
    }

    private fun executeGet(baseUrl: String, parameters: Map<String, String>?): GenericNetworkResponse {
        var status = 200
        var responseData: ByteArray? = null
        try {
            RMLog.logV("AbstractGetRequest Opening connection to $baseUrl")
            val url = buildUrl(baseUrl, parameters)
            if (url == null) {
                RMLog.logE("AbstractGetRequest URL is null")
                // A URL that cannot be built is reported as a client error status without any
                // connection attempt.
                status = 400
            } else {
                val urlConnection = url.openConnection() as HttpURLConnection
                setTimeouts(urlConnection)
                if (totpSettings != null) {
                    setTOTPAuthentication(urlConnection, totpSettings)
                }
                // Reading responseCode is what sends the request, so timeouts and the
                // Authorization header must be set before this line.
                status = urlConnection.responseCode
                RMLog.logV("GET Request returned status code: $status for $baseUrl")
                if (status == 200) {
                    responseData = readSuccessResponse(urlConnection)
                } else if (status in clientErrorRange) {
                    responseData = readErrorResponse(urlConnection)
                }
            }
        } catch (e: IOException) {
            RMLog.logE("GET Request exception: ${e.message}")
            // Any I/O failure, such as a timeout or refused connection, is reported as status 500
            // with a null body, the same as a real server 500.
            status = 500
        }

        return GenericNetworkResponse(responseData, status)
    }

    /**
     * Blocks the calling thread for up to the connect and read timeouts.
     */
    fun run(): ResponseType {
        return processResponse(executeGet(baseUrl, parameters))
    }
}
