package com.quavatix.usagemonitor.android.utils

import org.json.JSONObject
import java.util.Date

/** The virtual time of an event (eventTypeId names the kind of event) as written into diagnostics. */
class VirtualTimestamp(val virtualTime: Date, val eventTypeId: Int) {
    fun appendToJson(json: JSONObject, fieldName: String) {
        json.put(fieldName, DateFormatter.formatTimestamp(virtualTime))
    }
}
