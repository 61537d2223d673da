package com.quavatix.usagemonitor.android.surveys

import org.json.JSONException
import org.json.JSONObject

/** Answer counts of one survey, kept as its JSON. */
class SurveyHistogram private constructor(private val json: JSONObject) {
    fun id(): String = json.getString("id")

    companion object {
        /** Null unless the text is a JSON object with an "id". */
        fun fromString(text: String): SurveyHistogram? = try {
            JSONObject(text).takeIf { it.has("id") }?.let { SurveyHistogram(it) }
        } catch (e: JSONException) {
            null
        }
    }
}
