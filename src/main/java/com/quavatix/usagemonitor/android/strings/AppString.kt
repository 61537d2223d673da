/*
 * Turns every key/value pair of a JSON object into one immutable AppString, storing the key as
 * locale and the value read through getString as text.
 */
package com.quavatix.usagemonitor.android.strings

import org.json.JSONObject

class AppString private constructor(val locale: String, val text: String) {

    companion object Factory {

        fun parseAll(jsonObject: JSONObject): Array<AppString> {
            var strings = ArrayList<AppString>()
            var keys = jsonObject.keys()
            while (keys.hasNext()) {
                var key = keys.next()
                var text = jsonObject.getString(key)
                strings.add(AppString(key, text))
            }
            return strings.toTypedArray()
        }

    }

}
