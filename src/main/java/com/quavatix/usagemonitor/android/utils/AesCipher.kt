package com.quavatix.usagemonitor.android.utils

object AesCipher {
    /** Lower-case hex, two digits a byte. */
    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02x", it) }
}
