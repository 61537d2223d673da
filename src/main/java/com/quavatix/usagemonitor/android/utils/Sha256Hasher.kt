/*
 * Hashes the UTF-8 bytes of a string with SHA-256 and returns AesCipher.toHex of the digest. It
 * returns null only when the algorithm is unavailable.
 */
package com.quavatix.usagemonitor.android.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Sha256Hasher {
    fun hash(data: String): String? {
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(data.toByteArray())
            return AesCipher.toHex(digest.digest())
        } catch (e: NoSuchAlgorithmException) {
            RMLog.logE("SHA-256 failed ${e.message}")
        }

        return null
    }
}
