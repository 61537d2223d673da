/*
 * Holds one in-app message and converts it to and from a JSONObject. Both directions use the same
 * keys, so a message written with toJson can be rebuilt by the JSONObject constructor.
 */
package com.quavatix.usagemonitor.android.inappmessaging

import org.json.JSONObject

class InAppMessage(val messageId: Long, private val title: String) {
    /**
     * Missing keys fall back to the org.json opt defaults of 0, an empty string and false, so
     * dateReceived becomes 0 rather than null.
     */
    constructor(jsonObject: JSONObject): this(jsonObject.optLong("messageId"), jsonObject.optString("title")){
        this.previewText = jsonObject.optString("previewText")
        this.messageBody = jsonObject.optString("messageBody")
        this.read = jsonObject.optBoolean("read")
        this.dateReceived = jsonObject.optLong("dateReceived")
        this.deleted = jsonObject.optBoolean("deleted")
        this.sentReadStatus = jsonObject.optBoolean("sentReadStatus")
        this.sentDeliveredStatus = jsonObject.optBoolean("sentDeliveredStatus")
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("title", this.title)
        json.put("messageId", this.messageId)
        json.put("previewText", this.previewText)
        json.put("messageBody", this.messageBody)
        json.put("read", this.read)
        json.put("dateReceived", this.dateReceived)
        json.put("deleted", this.deleted)
        json.put("sentReadStatus", this.sentReadStatus)
        json.put("sentDeliveredStatus", this.sentDeliveredStatus)
        return json
    }

    private var previewText: String? = null

    private var messageBody: String? = null

    var read: Boolean = false
        private set

    private var dateReceived: Long? = null

    var deleted: Boolean = false
        private set

    /**
     * These two flags have public setters so the inbox can record that the server acknowledged a
     * status, while read and deleted can only be set inside this class.
     */
    var sentReadStatus = false

    var sentDeliveredStatus = false
}
