package com.quavatix.usagemonitor.android.surveys

import org.json.JSONException
import org.json.JSONObject

/** A downloaded survey definition, kept as its JSON. */
class SurveyDefinition private constructor(val id: String, val json: JSONObject) {
    companion object {
        /** Null unless the text is a JSON object with an "id". */
        fun fromJsonString(jsonString: String): SurveyDefinition? = try {
            val json = JSONObject(jsonString)
            SurveyDefinition(json.getString("id"), json)
        } catch (e: JSONException) {
            null
        }
    }
}
