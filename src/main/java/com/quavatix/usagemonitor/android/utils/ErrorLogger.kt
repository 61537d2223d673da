/*
 * Collects a capped number of error records as JSON, which getAndClearErrors hands out and clears.
 * Each record holds a message, a timestamp from VirtualClock or the wall clock, and an optional
 * stack trace. Access to the shared array is synchronized on the object, but the size check and
 * the append happen in separate locked steps.
 */
package com.quavatix.usagemonitor.android.utils

import com.quavatix.usagemonitor.android.UMSDK
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

object ErrorLogger {

    private var errors = JSONArray()
    private val MAX_ERROR_COUNT = 10

    /**
     * Copies the entries one by one, then swaps in a new empty array, so the caller owns the
     * result and the count starts again from zero.
     */
    @Synchronized
    fun getAndClearErrors(): JSONArray {
        val copy = JSONArray()
        errors.let {
            for (i in 0 until it.length())
                try {
                    copy.put(it.get(i))
                } catch (ex: JSONException) {
                    // If, for some reason, this fails, we'll skip the error.
                }
        }
        errors = JSONArray()
        return copy
    }

    @JvmOverloads
    fun reportError(message: String, throwable: Throwable? = null) {
        val size: Int

        synchronized(this) {
            size = errors.length()
        }

        // With 10 stored errors the next report adds one notice instead, giving 11; after that,
        // reports are dropped until the array is cleared.
        if (size < MAX_ERROR_COUNT) {
            appendError(message, throwable)
        } else if (size == MAX_ERROR_COUNT) {
            appendError("Maximum error count exceeded. No more errors will be reported in this DGP.", null)
        }
    }

    private fun appendError(message: String, throwable: Throwable?) {
        try {
            val json = JSONObject()
            throwable?.let {
                json.put("stacktrace", stackTraceToJson(throwable))
            }
            // The virtual clock is used only when the SDK is activated and the clock is
            // initialised; otherwise the current Date is formatted.
            if (UMSDK.isSDKActivated() && VirtualClock.initialised) {
                VirtualClock.createRealtimeTimestamp(90).appendToJson(json, "time")
            } else {
                json.put("time", DateFormatter.formatTimestamp(Date()))
            }
            json.put("message", message)
            synchronized(this) {
                // Checked again under the lock: a concurrent report may have filled the list since.
                if (errors.length() <= MAX_ERROR_COUNT) errors.put(json)
            }
            throwable?.let {
                RMLog.logE("$message ${throwable.message}")
            } ?: RMLog.logE(message)
        } catch (ex: JSONException) {
            // This should not happen. But if it does, there's nothing to be done.
        }
    }

    private fun stackTraceToJson(throwable: Throwable): JSONArray {
        val trace = JSONArray()
        val stackTrace = throwable.stackTrace
        // The first entry names the exception class and message; each later entry is one frame
        // written as class.method (file:line).
        trace.put(throwable::class.java.name + ": " + throwable.message)
        val count = stackTrace.size
        for (i in 0 until count) {
            trace.put("${stackTrace[i].className}.${stackTrace[i].methodName}" +
                    " (${stackTrace[i].fileName}:${stackTrace[i].lineNumber})")
        }
        return trace
    }
}
