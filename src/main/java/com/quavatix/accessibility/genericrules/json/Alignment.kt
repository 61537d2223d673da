package com.quavatix.accessibility.genericrules.json

import org.json.JSONException

/** How a node's span lies against the reference node's span; each value is one bit. */
enum class Alignment(val value: Int) {
    NONE(0),
    ALIGNED_AT_START(1),
    ALIGNED_AT_END(1 shl 1),
    EXACT(1 shl 2),
    CONTAINED(1 shl 3),
    OVERLAPPED(1 shl 4),
    INTERSECTED_TO_START(1 shl 5),
    INTERSECTED_TO_END(1 shl 6),
    BUTT_TO_START(1 shl 7),
    BUTT_TO_END(1 shl 8),
    BEFORE(1 shl 9),
    AFTER(1 shl 10);

    companion object AlignmentParser {
        /** "CONTAINED" or several names joined by '|', e.g. "EXACT|CONTAINED", as a bit mask. */
        @Throws(JSONException::class)
        fun fromName(name: String): Int = name.split('|').fold(0) { mask, part ->
            mask or (values().firstOrNull { it.name == part.trim() }?.value ?: throw JSONException("Unknown Alignment $part"))
        }
    }
}
