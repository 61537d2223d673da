/*
 * Packs a JSON string into the DGP byte format. A fresh session key and IV are joined and
 * encrypted with the embedded public modulus and exponent. The gzip-compressed UTF-8 JSON is
 * encrypted with that key and IV. The output is the four bytes 'D','G','P',2, then a SESK chunk
 * holding the encrypted key block, then a DGPD chunk holding the payload. Any exception along the
 * way is reported and turns the result into null.
 */
package com.quavatix.usagemonitor.android.dgp

import com.quavatix.usagemonitor.android.utils.ErrorLogger
import com.quavatix.usagemonitor.android.utils.FieldCrypto
import com.quavatix.usagemonitor.android.utils.GzipCodec
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.math.BigInteger
import java.nio.charset.Charset

class DgpBuilder(private val json: String) {

	fun toDgpBytes() : ByteArray? {
		try {
			// Write DGP Contents
			val bos = ByteArrayOutputStream()

			// JSON is UTF8 encoded
			val utf8 = Charset.forName("UTF-8")

			val jsonBytes = json.toByteArray(utf8)

			// Join both parts into one block
			val sessionKey = FieldCrypto.newSessionKey()
			val iv = FieldCrypto.newIv()
			// The block holds the key bytes first, then the IV. For example, a 32-byte key and a
			// 16-byte IV give 48 bytes, with the IV at offset 32.
			val size = sessionKey.size + iv.size
			val keyBlock = ByteArray(size)
			System.arraycopy(sessionKey, 0, keyBlock, 0, sessionKey.size)
			System.arraycopy(iv, 0, keyBlock, sessionKey.size, iv.size)

			// Encrypt the joined block with the DGP public key
			val encryptedKeyBlock = encrypt(keyBlock)

			// Compress the payload and encrypt it with both parts
			val compressed = GzipCodec.compress(jsonBytes)
			val encryptedPayload = FieldCrypto.encryptPayload(compressed, sessionKey, iv)

			// Write the header and the encrypted key block
			bos.write(byteArrayOf('D'.toByte(), 'G'.toByte(), 'P'.toByte(), 2.toByte()))
			// The key chunk is written before the payload chunk, so a reader meets the key
			// material first.
			writeChunk("SESK", encryptedKeyBlock, 0.toByte(), bos)

			// Write the encrypted payload
			writeChunk("DGPD", encryptedPayload, 3.toByte(), bos)
			return bos.toByteArray()
		} catch (e : Exception) {
			ErrorLogger.reportError("Exception creating Dgp File", e)
			return null
		}
	}

	/**
	 * Each chunk is the UTF-8 bytes of chunkId, a 4-byte little-endian length, one flag byte, then
	 * the data. The length counts the flag byte too: a 256-byte chunk gives 257, written as 01 01
	 * 00 00.
	 */
	private fun writeChunk(chunkId: String, chunk: ByteArray, flags: Byte, stream: OutputStream) {
		val utf8 = Charset.forName("UTF-8")
		stream.write(chunkId.toByteArray(utf8))
		val chunkLen = chunk.size + 1
		stream.write(
			byteArrayOf(
				(chunkLen and 0xFF).toByte(),
				(chunkLen ushr 8 and 0xFF).toByte(),
				(chunkLen ushr 16 and 0xFF).toByte(),
				(chunkLen ushr 24 and 0xFF).toByte()
			)
		)
		// OutputStream.write(int) writes only the low 8 bits, so the flag takes exactly one byte.
		stream.write(flags.toInt())
		stream.write(chunk)
	}

	companion object {
		/**
		 * BigInteger.toByteArray gives big-endian two's-complement bytes, so a value whose top bit
		 * is set gains a leading zero byte.
		 */
		private val modulus: ByteArray = BigInteger("C1C94292A09921B84C2B80AF8BDC2931CFC64BA36A90FAC06106E95A756EB6B0317979E4F4CD16154312CE0979E49C59CEA79D1EF01260A17DD34EAADEA0C82581270081D6A2860A95CAF8A4557BE34E755501ECCFCEC6610B43BDA29C3DBDBD724017E652DF72331E05E667FCB9713782692B06AD937D776E526E5E4AD8382B9A33ACCB0C29FDFD89040CCBEF4EE44E8DA7A8B0B7FDC9AE8C75EFD2BF478ED17E3F502C9F439E8CD76A2B31E424ADBD0ED6D04500F6F124166CE0B13F289BA3CC80E19A202E4F4138151939CC0601FC8EAC766F050BE1BE509F0C1C7828C058A18FD675146C0A0447C8F20BDF0FF7EED5021FB6DEDE3455059157501402E55B", 16).toByteArray()

		// pull exponent
		private val publicExponent: ByteArray = BigInteger("010001", 16).toByteArray()

		/**
		 * Exceptions from FieldCrypto propagate to the caller; toDgpBytes catches them.
		 */
		@Throws(Exception::class)
		fun encrypt(value: ByteArray): ByteArray {
			return FieldCrypto.encryptValue(value, modulus, publicExponent)
		}

	}

}
