package com.quavatix.usagemonitor.android.utils

// Log output is disabled; these methods do not output anything.
object RMLog {
    @JvmStatic
    fun logV(msg: String) {
        return
    }

    @JvmStatic
    fun logE(msg : String) {
    }

    @JvmStatic
    fun logW(msg : String) {
    }
}
