/*
 * Derives the code from a key and a Unix time in seconds. It can also make a random seed from the
 * 36-character ASCII text of a UUID. Any two times within the same 30-second step produce the same
 * code.
 */
package com.quavatix.usagemonitor.android.utils

import java.nio.ByteBuffer
import java.security.Key
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Generates a six-digit time-based one-time password using HMAC-SHA1 over 30-second steps.
 */
object TotpGenerator {
    fun generateCode(key: ByteArray, unixtime: Long) : String {
        // For example, unixtime 59 gives step 1 and 60 gives step 2. The step is written as 8
        // bytes in ByteBuffer's default big-endian order.
        val value: Long = unixtime / 30

        val text: ByteBuffer = ByteBuffer.allocate(8)
        text.putLong(value)

        val k: Key = SecretKeySpec(key, "HmacSHA1")
        val mac: Mac = Mac.getInstance("HmacSHA1")
        mac.init(k)
        val hash: ByteArray = mac.doFinal(text.array())

        // The low four bits of the last byte pick an offset from 0 to 15, so off+3 stays inside
        // the 20-byte SHA-1 MAC. The top bit is masked so that binary is non-negative. Taking the
        // value modulo 1000000 and then padding keeps six digits, so 4821 becomes "004821".
        val off: Int = hash[hash.size - 1].toInt() and 0xf
        val binary: Int = (hash[off].toInt() and 0x7f) shl 24 or
                ((hash[off + 1].toInt() and 0xff) shl 16) or
                ((hash[off + 2].toInt() and 0xff) shl 8) or (hash[off + 3].toInt() and 0xff)

        val otp = binary % 1000000
        return otp.toString().padStart(6, '0')
    }

    fun generateRandomSeed() : ByteArray {
        return UUID.randomUUID().toString().toByteArray(Charsets.US_ASCII)
    }
}
