/*
 * Keeps the in-app message list as one JSON array in messages.json, in the in-app message
 * directory. Saving replaces the whole file with the array's text. Loading returns an empty array
 * when the file is missing, unreadable or empty.
 */
package com.quavatix.usagemonitor.android.files

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONTokener

object InAppMessageFileStore : InternalFileStore() {

    /**
     * Loads the stored in-app messages, or an empty array if there are none.
     */
    @Throws(JSONException::class, ClassCastException::class)
    fun loadInAppMessages(): JSONArray{
        val messageFileBytes = readFile(
            InternalFileStore.IN_APP_MSG_STORE_DIRECTORY,
            "messages.json"
        )
        var messagesJsonArray: JSONArray? = null
        if(messageFileBytes != null && messageFileBytes.isNotEmpty()){
            val fileBytesString = String(messageFileBytes)
            // A top-level value other than an array raises ClassCastException, and malformed text
            // raises JSONException. Both are left to the caller.
            messagesJsonArray = JSONTokener(fileBytesString).nextValue() as JSONArray
        }
        return messagesJsonArray ?: JSONArray()
    }

    fun saveInAppMessages(jsonArray: JSONArray) {
        val messagesBytes = jsonArray.toString().toByteArray()
        saveFile(
            InternalFileStore.IN_APP_MSG_STORE_DIRECTORY,
            "messages.json",
            messagesBytes
        )
    }

}
