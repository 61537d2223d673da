/*
 * Shared HTTP helpers for the GET and POST request classes: reading response bodies into byte
 * arrays, setting Basic and TOTP authorization headers, and fixing timeouts. Holds no state, and
 * each helper acts only on the connection passed in.
 */
package com.quavatix.usagemonitor.android.network

import android.util.Base64
import com.quavatix.usagemonitor.android.utils.TotpGenerator
import com.quavatix.usagemonitor.android.utils.VirtualClock
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection

open class BaseHttpRequest {
    /**
     * Copies the stream in 1024-byte chunks until read returns -1 at end of stream. The callers
     * close the stream through use.
     */
    private fun readStream(stream: InputStream): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var bytesRead: Int

        while (stream.read(buffer).also { bytesRead = it } > 0) {
            output.write(buffer, 0, bytesRead)
        }

        return output.toByteArray()
    }

    /** Null when the error response has no body. */
    protected fun readErrorResponse(conn: HttpURLConnection): ByteArray? {
        return conn.errorStream?.use { readStream(it) }
    }

    protected fun readSuccessResponse(conn: HttpURLConnection): ByteArray {
        return conn.inputStream.use { readStream(it) }
    }

    protected fun setBasicAuthentication(conn: HttpURLConnection, username: String, password: String) {
        // NO_WRAP keeps the Base64 text on one line, since a header value cannot contain line
        // breaks.
        conn.setRequestProperty(
            "Authorization",
            "Basic " + Base64.encodeToString(
                "$username:$password".encodeToByteArray(),
                Base64.NO_WRAP
            )
        )
    }

    protected fun setTOTPAuthentication(conn: HttpURLConnection, totpSettings: ClientCredentials) {
        // If either value is blank, no Authorization header is added and the request goes out
        // without credentials.
        if (totpSettings.clientKey.isNotBlank() && totpSettings.base64TotpSecret.isNotBlank()) {
            // Integer division drops the milliseconds, e.g. 5999 becomes 5, so the code follows
            // the virtual clock rather than device time.
            val timeSeconds = VirtualClock.getCurrentVirtualTime() / 1000L
            val decodedTotpKey = Base64.decode(totpSettings.base64TotpSecret, Base64.NO_WRAP)
            val totpToken = TotpGenerator.generateCode(decodedTotpKey, timeSeconds)
            setBasicAuthentication(conn, totpSettings.clientKey, totpToken)
        }
    }

    protected fun setTimeouts(conn: HttpURLConnection) {
        // Both values are milliseconds, so connecting and reading may each block up to 30 seconds.
        conn.readTimeout = 30_000
        conn.connectTimeout = 30_000
    }
}
