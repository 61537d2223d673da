/*
 * Plain JUnit tests, without Robolectric, of the SDK's utility helpers: TOTP codes, the document
 * version read from legal HTML, gzip compression, and the removal of JSON fields by dotted path.
 */
package com.quavatix.usagemonitor.android

import com.quavatix.usagemonitor.android.utils.GzipCodec
import com.quavatix.usagemonitor.android.utils.JsonFieldFilter
import com.quavatix.usagemonitor.android.utils.LicenceParser
import com.quavatix.usagemonitor.android.utils.TotpGenerator
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

class SdkUtilsTest {

    @Test
    fun totpCodesFollowRfc6238() {
        val key = "12345678901234567890".toByteArray()
        // Times are in seconds; codes keep their leading zeros, as 081804 and 005924 show, so they
        // are compared as six-character strings.
        assertEquals("287082", TotpGenerator.generateCode(key, 59))
        assertEquals("081804", TotpGenerator.generateCode(key, 1111111109))
        assertEquals("005924", TotpGenerator.generateCode(key, 1234567890))
        // A fresh seed is 36 bytes long.
        assertEquals(36, TotpGenerator.generateRandomSeed().size)
    }

    @Test
    fun licenceVersionIsReadAfterTheHtml() {
        // The version comes from a JSON object after the closing html tag, inside an HTML comment
        // or not; a JSON null gives the string null, and a different key or JSON inside the body
        // gives Not found.
        assertEquals("3", LicenceParser.getLicenceDocumentVersion("<html><p>x</p></html><!--{\"documentVersion\":3}-->"))
        assertEquals("null", LicenceParser.getLicenceDocumentVersion("<html></html>{\"documentVersion\":null}"))
        assertEquals("Not found", LicenceParser.getLicenceDocumentVersion("<html></html><!-- {\"version\":3} -->"))
        assertEquals("Not found", LicenceParser.getLicenceDocumentVersion("<p>{\"documentVersion\":3}</p>"))
    }

    @Test
    fun gzipRoundTripsAndReadsStandardGzip() {
        val text = "diagnostics ".repeat(200).toByteArray()
        assertArrayEquals(text, GzipCodec.decompress(GzipCodec.compress(text)))
        // Output from java.util.zip's GZIPOutputStream must decompress too, not only the output of
        // compress.
        val standard = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text) } }.toByteArray()
        assertArrayEquals(text, GzipCodec.decompress(standard))
    }

    @Test
    fun jsonFieldFilterRemovesPathsAndRecursesIntoArrays() {
        val json = JSONObject("""{"a":{"b":1,"c":2},"list":[{"x":1,"y":2},{"x":3}],"top":true,"keep":"k"}""")
        // Paths are dotted, a path through an array applies to each element, and a path that does
        // not exist is ignored.
        JsonFieldFilter.removeFields(json, arrayOf("a.b", "list.x", "top", "missing.path"))
        // The second list element stays in the list as an empty object.
        assertEquals(JSONObject("""{"a":{"c":2},"list":[{"y":2},{}],"keep":"k"}""").toString(), json.toString())
    }
}
