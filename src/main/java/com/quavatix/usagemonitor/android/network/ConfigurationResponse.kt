/*
 * Turns a configuration reply into a flat map of string values plus a success flag; success needs
 * HTTP 200 and a body that parsed as a JSON object.
 */
package com.quavatix.usagemonitor.android.network

import org.json.JSONException
import org.json.JSONObject

class ConfigurationResponse(genericResponse: GenericNetworkResponse) {
    val values = parseValues(genericResponse)
    /**
     * Must stay below values: property initializers run top to bottom, so moving this up would
     * read values before parseValues has run.
     */
    val isSuccessful = genericResponse.httpStatusCode == 200 && values != null

    private fun parseValues(genericResponse: GenericNetworkResponse): MutableMap<String, String>? {
        try {
            genericResponse.getResponseAsJSONObject()?.let { jsonObject ->
                val keys = jsonObject.keys()
                val map = HashMap<String, String>()

                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = jsonObject.get(key)
                    // Only strings, ints, floats, doubles and booleans are kept, converted to
                    // text; anything else, such as a nested object or array, is skipped, so
                    // {"a":1,"b":true,"c":[1]} gives {a=1, b=true}.
                    if (value is String) {
                        map[key] = value
                    } else if (value is Int) {
                        map[key] = value.toString()
                    } else if (value is Float) {
                        map[key] = value.toString()
                    } else if (value is Double) {
                        map[key] = value.toString()
                    } else if (value is Boolean) {
                        map[key] = value.toString()
                    }
                }
                return map
            }
        } catch (e: JSONException) {
            return null
        } catch (e: ClassCastException) {
            return null
        }
        return null
    }
}
