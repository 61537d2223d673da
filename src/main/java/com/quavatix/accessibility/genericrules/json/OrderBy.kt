/*
 * Lists the two ways a rule can order nodes, SCREEN and TREE, and turns their exact upper-case
 * names into values, rejecting any other name.
 */
package com.quavatix.accessibility.genericrules.json

import org.json.JSONException

enum class OrderBy {
    SCREEN, TREE;

    companion object OrderByParser {
        @Throws(JSONException::class)
        fun fromName(name: String): OrderBy {
            when (name) {
                "SCREEN" -> return SCREEN
                "TREE" -> return TREE
            }
            throw JSONException("Unknown OrderBy $name")
        }
    }
}
