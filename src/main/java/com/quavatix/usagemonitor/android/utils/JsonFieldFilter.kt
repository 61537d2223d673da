package com.quavatix.usagemonitor.android.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonFieldFilter {
    /**
    * Removes fields from @obj using supplied @jsonFilterSpecs.
    * Filter spec rules:
    *    <fieldname> - ensure <fieldname> does not appear at this level
    *    <fieldname>.<nextfield>.<etc> - apply <nextfield>.<etc> to the value of <fieldname>.
    *    Arrays apply the spec to each of their elements.
     */
    fun removeFields(obj: JSONObject?, jsonFilterSpecs: Array<String>?) {
        removeFieldsFromValue(obj as Any, jsonFilterSpecs)
    }

    /**
     * A null value or null or empty spec list leaves the object unchanged.
     */
    private fun removeFieldsFromValue(value: Any?, filterSpecs: Array<String>?) {
        if (value != null &&
            filterSpecs != null && filterSpecs.isNotEmpty()) {
            for (spec in filterSpecs) {
                removeField(value, spec)
            }
        }
    }

    private fun removeField(value: Any, jsonFilterSpec: String) {
        try {
            if (value is JSONObject) {
                //  <fieldname> - ensure <fieldname> does not appear at this level
                //  <fieldname>.<nextfield>.<etc> - apply the rest of the spec to the value of <fieldname>
                val firstDot = jsonFilterSpec.indexOf(".")

                if (firstDot == -1) {
                    // Removing a key that is absent is a no-op.
                    value.remove(jsonFilterSpec)
                } else {
                    val targetKey = jsonFilterSpec.substring(0, firstDot)
                    val nextDepth = jsonFilterSpec.substring(firstDot + 1)

                    // Only the matching key is descended into. "a.b" on {"a":{"b":1,"c":2}} leaves
                    // {"a":{"c":2}}.
                    val keys = value.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        if (key == targetKey) {
                            val nextValue = value.get(key)
                            removeField(nextValue, nextDepth)
                        }
                    }
                }
            } else if (value is JSONArray) {
                // Arrays pass the same spec to every element. "a.b" on {"a":[{"b":1},{"b":2}]}
                // removes b from both. Other value types are left untouched.
                val length = value.length()
                for (i in 0 until length) {
                    val nextValue = value.get(i)
                    removeField(nextValue, jsonFilterSpec)
                }
            }
        } catch (e: JSONException) {
            /* Do nothing */
        }
    }
}
