/*
 * Parses a strings document into a map from language key to AppStrings, using one of two layouts
 * chosen by header.schemaVersion. validateJsonHeader is meant to run first: parseJson does not
 * check the platform, and it returns an empty map for any version other than 1 or 2.
 */
package com.quavatix.usagemonitor.android.strings

import android.text.TextUtils
import com.quavatix.usagemonitor.android.utils.RMLog
import org.json.JSONException
import org.json.JSONObject

object AppStringJsonParser {


    /**
     * Any JSONException, such as a missing header or strings field, throws away everything parsed
     * so far and yields an empty map.
     */
    fun parseJson(json: JSONObject): HashMap<String, AppStrings> {

        var stringsByLanguage: HashMap<String, AppStrings> = HashMap()
        try {
            var header = json.getJSONObject("header")
            var schemaVersion = header.getInt("schemaVersion")
            when(schemaVersion) {
                1 -> {
                    // schema version 1 format: "strings" is a JSON array, each element being an JSON
                    // object containing a single key.
                    var strings = json.getJSONArray("strings")
                    var count = strings.length()
                    // With an empty array the range 0..-1 is empty, so no languages are added.
                    for (i in 0..(count - 1)) {
                        var languageObj = strings.getJSONObject(i)
                        // There should only be one key per language object.
                        var key = languageObj.keys().next()
                        var value = languageObj.getJSONObject(key)
                        // A repeated language key overwrites the earlier entry.
                        stringsByLanguage.put(key, AppStrings.parse(value))
                    }
                }
                2  -> {
                    // schema version 2 format: "strings" is an JSON object, each key being a language.
                    var stringsObject = json.getJSONObject("strings")
                    var langIt = stringsObject.keys()
                    while (langIt.hasNext()) {
                        var key = langIt.next()
                        var value = stringsObject.getJSONObject(key)
                        stringsByLanguage.put(key, AppStrings.parse(value))
                    }
                }
            }

        } catch (ex: JSONException) {
            RMLog.logE("AppStringJsonParser.parseJson; exception ${ex.message}")
            stringsByLanguage = HashMap()
        }
        return stringsByLanguage
    }

    /**
     * True only when header.platform is exactly "android" and schemaVersion is 1 or 2; a missing
     * or wrongly typed field returns false instead of throwing.
     */
    fun validateJsonHeader(json: JSONObject): Boolean {

        try {
            var header = json.getJSONObject("header")
            var platform = header.getString("platform")
            var schemaVersion = header.getInt("schemaVersion")

            // Also valid is schema version 1.
            return TextUtils.equals(platform, "android") && schemaVersion > 0 && schemaVersion <= 2
        } catch (ex: JSONException) {
            RMLog.logE("AppStringJsonParser.validateJsonHeader; exception ${ex.message}")
            return false
        }
    }

}
