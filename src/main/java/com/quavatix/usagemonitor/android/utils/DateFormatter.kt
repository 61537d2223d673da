/*
 * Formats dates in the device's current default time zone and appends that zone's offset at the
 * date as a sign, hours and minutes.
 */
package com.quavatix.usagemonitor.android.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object DateFormatter {
    private fun formatWithOffset(date: Date, format: String): String {
        synchronized(this) {
            val sdf = SimpleDateFormat(format, Locale.US)
            val tz = Calendar.getInstance().timeZone
            val offset = tz.getOffset(date.time)

            val direction = if (offset >= 0) {
                "+"
            } else {
                "-"
            }

            // Example: an offset of -19800000 ms gives direction "-", hours abs(-5) = 5 and
            // minutes abs(-330) % 60 = 30, which makes " -05:30". Division truncates toward zero
            // before abs, so negative offsets keep their magnitude.
            val hours = abs(offset / (1000 * 60 * 60))
            val minutes = (abs(offset / (1000 * 60))) % 60
            val tzString = java.lang.String.format(Locale.US, " %s%02d:%02d",
                direction, hours, minutes)

            sdf.timeZone = tz
            return sdf.format(date) + tzString
        }
    }

    @JvmStatic
    fun formatTimestamp(date: Date): String {
        return formatWithOffset(date, "yyyy/MM/dd HH:mm:ss.SSS")
    }

    @JvmStatic
    fun formatIsoTimestamp(date: Date): String {
        // The offset is appended without the separating space
        return formatWithOffset(date, "yyyy-MM-dd'T'HH:mm:ss").replace(" ", "")
    }
}
