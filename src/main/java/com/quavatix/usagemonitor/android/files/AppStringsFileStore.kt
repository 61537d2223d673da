/*
 * Stores app string tables as JSON files in the app strings directory under names chosen by the
 * caller: strings.json by default, or one file per language code. readStringsJson returns an empty
 * object when the file is missing, unreadable or empty.
 */
package com.quavatix.usagemonitor.android.files

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

object AppStringsFileStore : InternalFileStore() {

    fun getDefaultFileName(): String{
        return "strings.json"
    }

    fun saveStrings(filename: String, data: ByteArray) {
        saveFile(APP_STRINGS_DIRECTORY, filename, data)
    }

    fun hasStrings(filename: String): Boolean {
        return fileExists(APP_STRINGS_DIRECTORY, filename)
    }

    /**
     * Parse a strings file.
     */
    @Throws(JSONException::class, ClassCastException::class)
    fun readStringsJson(filename: String): JSONObject {
        val stringsFileBytes = readFile(APP_STRINGS_DIRECTORY, filename)
        var stringsJson: JSONObject? = null
        if(stringsFileBytes != null && stringsFileBytes.isNotEmpty()){
            val stringsFileStr = String(stringsFileBytes)
            // A top-level value other than an object, such as an array, raises ClassCastException.
            // Malformed text raises JSONException. Both are left to the caller.
            stringsJson = JSONTokener(stringsFileStr).nextValue() as JSONObject
        }
        return stringsJson ?: JSONObject()
    }

    fun deleteAppStrings(filename: String) {
        deleteFile(APP_STRINGS_DIRECTORY, filename)
    }

    fun getLanguageFileName(languageCode: String): String {
        // The code is lowercased first, so en-GB and en-gb both map to pr_strings-en-gb.json.
        return String.format("pr_strings-%s.json", languageCode.lowercase())
    }
}
