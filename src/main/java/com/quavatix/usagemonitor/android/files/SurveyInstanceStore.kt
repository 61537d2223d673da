/*
 * Persists survey instances as JSON files keyed by instance id, so save, delete and load all go
 * through the same id-to-file mapping in KeyedFileStore.
 */
package com.quavatix.usagemonitor.android.files

import com.quavatix.usagemonitor.android.surveys.SurveyInstance
import com.quavatix.usagemonitor.android.utils.RMLog

import org.json.JSONException

object SurveyInstanceStore : KeyedFileStore() {
    private const val dir = SURVEY_INSTANCE_STORE_DIRECTORY

    fun deleteInstance(instance: SurveyInstance) {
        deleteEntry(dir,instance.id)
    }

    fun saveInstance(instance: SurveyInstance) {
        try {
            // A JSONException here is logged and swallowed, so the instance is not saved and the
            // caller gets no error.
            val json = instance.toJson(false, null)
            saveSerialised(dir, instance.id, json.toString())
        } catch (e: JSONException) {
            RMLog.logE("saveSurveyInstance exception ${e.message}")
        }
    }

    fun clearInstances() {
        clearDirectory(dir)
    }

    fun loadInstances(): List<SurveyInstance> {
        // Entries that fromJsonString turns into null are dropped, so one unreadable file does not
        // block the rest.
        return loadAll(dir).mapNotNull {
            SurveyInstance.fromJsonString(it)
        }
    }
}
