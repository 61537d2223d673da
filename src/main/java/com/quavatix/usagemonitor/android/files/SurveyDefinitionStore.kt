/*
 * Keeps survey definitions as JSON files keyed by id and parses them back into definitions on
 * load.
 */
package com.quavatix.usagemonitor.android.files

import com.quavatix.usagemonitor.android.surveys.SurveyDefinition

object SurveyDefinitionStore : KeyedFileStore() {
    private const val dir = SURVEY_DEFINITION_STORE_DIRECTORY

    fun clearDefinitions() {
        clearDirectory(dir)
    }

    fun saveDefinition(id: String, jsonString: String) {
        saveSerialised(dir, id, jsonString)
    }

    fun loadDefinitions(): List<SurveyDefinition> {
        // Any file for which fromJsonString returns null is left out of the result instead of
        // stopping the load.
        return loadAll(dir).mapNotNull {
            SurveyDefinition.fromJsonString(it)
        }
    }
}
