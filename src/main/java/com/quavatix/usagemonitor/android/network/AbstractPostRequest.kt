/*
 * Runs a blocking HTTP POST whose headers and body come from a subclass, then converts the outcome
 * with processResponse. executePost opens the connection, applies timeouts and optional TOTP
 * authentication, and switches to POST with input and output enabled. It then calls
 * configureConnection before reading the status. Failures map to status codes as in the GET path:
 * 500 for I/O errors, with the body read only for 200 and 4xx.
 */
package com.quavatix.usagemonitor.android.network

import com.quavatix.usagemonitor.android.utils.RMLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

abstract class AbstractPostRequest<ResponseType>(
    private val baseUrl: String,
    private val totpSettings: ClientCredentials? = null
) : BaseHttpRequest() {
    companion object {
        private val clientErrorRange = 400..499
    }

    abstract fun processResponse(genericResponse: GenericNetworkResponse): ResponseType

    /**
     * Called after the method is set to POST and before the response code is read. Implementations
     * must call setContentType before writeBody, because opening the output stream sends the
     * headers.
     */
    abstract fun configureConnection(conn: HttpURLConnection)

    /**
     * Encodes content as UTF-8 and closes the stream after writing, which completes the request
     * body.
     */
    protected fun writeBody(conn: HttpURLConnection, content: String) {
        conn.outputStream.use { it ->
            val input: ByteArray = content.toByteArray(Charset.forName("utf-8"))
            it.write(input, 0, input.size)
        }
    }

    protected fun setContentType(conn: HttpURLConnection, contentType: String) {
        conn.setRequestProperty("Content-Type", contentType)
    }

    fun run(): ResponseType {
        return processResponse(executePost(baseUrl))
    }

    private fun executePost(baseUrl: String): GenericNetworkResponse {
        var status = 200
        var responseData: ByteArray? = null
        try {
            RMLog.logV("AbstractPostRequest Opening connection to $baseUrl")
            var urlConnection = URL(baseUrl).openConnection() as HttpURLConnection
            setTimeouts(urlConnection)
            if (totpSettings != null) {
                setTOTPAuthentication(urlConnection, totpSettings)
            }
            urlConnection.requestMethod = "POST"
            urlConnection.doInput = true
            urlConnection.doOutput = true

            configureConnection(urlConnection)
            // Sends the request if configureConnection has not already started it, then waits for
            // the response.
            status = urlConnection.responseCode
            RMLog.logV("POST Request returned status code: $status")
            if (status == 200) {
                responseData = readSuccessResponse(urlConnection)
            } else if (status in clientErrorRange) {
                responseData = readErrorResponse(urlConnection)
            }
        } catch (e: IOException) {
            RMLog.logE("POST Request exception: ${e.message}")
            // A bad baseUrl raises MalformedURLException, which is an IOException, so it also ends
            // here as 500.
            status = 500
        }

        return GenericNetworkResponse(responseData, status)
    }
}
