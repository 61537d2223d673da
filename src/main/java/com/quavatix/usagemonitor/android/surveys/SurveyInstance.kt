package com.quavatix.usagemonitor.android.surveys

import com.quavatix.usagemonitor.android.utils.JsonFieldFilter
import org.json.JSONException
import org.json.JSONObject

/** One survey taken by the panelist, kept as its JSON (with an "id"). */
class SurveyInstance private constructor(val id: String, private val json: JSONObject) {

    /**
     * A copy of the instance's JSON less the fields that filterSpecs names (see JsonFieldFilter).
     * forServer: the copy is for the server rather than the store; both forms are the same here.
     */
    @Throws(JSONException::class)
    fun toJson(forServer: Boolean, filterSpecs: Array<String>?): JSONObject {
        val copy = JSONObject(json.toString())
        JsonFieldFilter.removeFields(copy, filterSpecs)
        return copy
    }

    companion object {
        fun fromJsonString(jsonString: String): SurveyInstance? = try {
            val json = JSONObject(jsonString)
            SurveyInstance(json.getString("id"), json)
        } catch (e: JSONException) {
            null
        }
    }
}
