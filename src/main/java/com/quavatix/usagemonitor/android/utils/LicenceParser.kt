/*
 * Extracts the document version from licence text that carries a JSON object after its closing
 * html tag, optionally wrapped in an HTML comment. A missing tag, or JSON that cannot be parsed,
 * yields "Not found" and the error is logged.
 */
package com.quavatix.usagemonitor.android.utils

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

object LicenceParser {
    private fun parseDocumentVersion(jsonString: String): String {
        val json = JSONTokener(jsonString).nextValue()

        if (json != null && json is JSONObject) {
            if (json.has("documentVersion")) {
                // A JSON null comes back as the text "null". A value that is not an integer makes
                // getInt throw, which the caller turns into "Not found".
                return if (json.isNull("documentVersion")) {
                    "null"
                } else {
                    "${json.getInt("documentVersion")}"
                }
            }
        }

        throw JSONException("Document version not found")
    }

    /* Obtains the document version from the Licence */
    fun getLicenceDocumentVersion(licenceContent: String) : String {
        // Look for the first bit of text that follows the closing </html>
        val htmlEnd = licenceContent.indexOf("</html>")
        if (htmlEnd != -1) {
            // 7 is the length of "</html>". For example, a tail of <!--{"documentVersion":3}--> is
            // reduced to {"documentVersion":3}, which gives "3".
            val remaining = licenceContent.substring(htmlEnd + 7)
            val jsonString = remaining.replace("<!--", "").replace("-->","")

            try {
                return parseDocumentVersion(jsonString)

            } catch (e: JSONException) {
                RMLog.logE("LegalDocumentParser - error parsing licence JSON: ${e.message}")
            }
        }

        return "Not found"
    }
}
