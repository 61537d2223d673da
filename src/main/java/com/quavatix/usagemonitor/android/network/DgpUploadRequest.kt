/*
 * Posts one diagnostics package as a raw octet-stream body to the given URL, with clientKey and
 * filename added as query parameters, and hands the response back unchanged.
 */
package com.quavatix.usagemonitor.android.network

import android.net.Uri
import java.net.HttpURLConnection

/** Sends one diagnostics package as the request body. */
internal class DgpUploadRequest(url: String, clientKey: String, filename: String, private val dgp: ByteArray) :
    AbstractPostRequest<GenericNetworkResponse>(
        Uri.parse(url).buildUpon().appendQueryParameter("clientKey", clientKey)
            .appendQueryParameter("filename", filename).build().toString()
    ) {

    override fun configureConnection(conn: HttpURLConnection) {
        setContentType(conn, "application/octet-stream")
        // The whole package is written here and the stream is closed; the uploader treats any
        // status outside 200..299 as a failure.
        conn.outputStream.use { it.write(dgp) }
    }

    override fun processResponse(genericResponse: GenericNetworkResponse): GenericNetworkResponse = genericResponse
}
