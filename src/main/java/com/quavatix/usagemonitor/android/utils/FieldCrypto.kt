package com.quavatix.usagemonitor.android.utils

import java.math.BigInteger
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encryption of diagnostics packages and registration fields. A package is encrypted with a fresh
 * session key in two parts: newSessionKey() gives the AES key, newIv() the IV; both are then sent
 * RSA-encrypted with the server's public key (encryptValue).
 */
object FieldCrypto {
    private val random = SecureRandom()

    private fun randomBytes(size: Int) = ByteArray(size).also { random.nextBytes(it) }

    /** A new 256-bit AES key. */
    fun newSessionKey(): ByteArray = randomBytes(32)

    /** A new 128-bit IV. */
    fun newIv(): ByteArray = randomBytes(16)

    /** AES/CBC with PKCS#5 padding, under key and iv. */
    fun encryptPayload(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return cipher.doFinal(data)
    }

    /** RSA (PKCS#1 v1.5) with the public key given as unsigned big-endian modulus and exponent. */
    fun encryptValue(value: ByteArray, modulus: ByteArray, exponent: ByteArray): ByteArray {
        val key = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(BigInteger(1, modulus), BigInteger(1, exponent)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(value)
    }
}
