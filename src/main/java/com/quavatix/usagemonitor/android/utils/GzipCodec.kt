/*
 * Compresses and decompresses byte arrays in the gzip format entirely in memory. decompress
 * accepts the output of compress and expands it in chunks of up to 512 bytes.
 */
package com.quavatix.usagemonitor.android.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object GzipCodec {
    /* Performs gzip compression */
    fun compress(data: ByteArray) : ByteArray {
        val memstream = ByteArrayOutputStream()
        val gzipstream = GZIPOutputStream(memstream)
        gzipstream.write(data)
        // close() writes the gzip trailer and ends the compressor. Without the trailer the output
        // is truncated and cannot be decompressed.
        gzipstream.close()

        return memstream.toByteArray()
    }

    /**
     * Input without a valid gzip header makes the GZIPInputStream constructor throw an IOException
     * before the read loop starts.
     */
    fun decompress(compressed: ByteArray) : ByteArray {
        val bufferSize = 512
        val byteStream = ByteArrayInputStream(compressed)
        val gzStream = GZIPInputStream(byteStream, bufferSize)
        val decompressedBytes = ByteArrayOutputStream()

        val buf = ByteArray(bufferSize)
        var len: Int

        try {
            // read returns -1 only at the end of the stream. Each chunk is copied with its actual
            // length because a read can fill less than the buffer.
            while (gzStream.read(buf).also { len = it } != -1) {
                decompressedBytes.write(buf, 0, len)
            }
        } finally {
            gzStream.close()
            byteStream.close()
            decompressedBytes.close()
        }

        return decompressedBytes.toByteArray()
    }
}
