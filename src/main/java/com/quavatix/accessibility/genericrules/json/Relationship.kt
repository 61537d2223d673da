package com.quavatix.accessibility.genericrules.json

import org.json.JSONException

/** Where a matcher looks for its node, relative to the node matched before it. */
enum class Relationship {
    DESCENDANT;

    companion object Factory {
        @Throws(JSONException::class)
        fun fromName(name: String): Relationship {
            // Names are case-sensitive and must match exactly.
            return values().firstOrNull { it.name == name } ?: throw JSONException("Unknown Relationship $name")
        }
    }
}
