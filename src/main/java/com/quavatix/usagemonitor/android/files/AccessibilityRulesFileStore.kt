/*
 * Keeps the accessibility rules as a single rules.json file in the accessibility rules directory,
 * using InternalFileStore for save, delete, existence checks and text reads. readRulesString gives
 * null when the file is missing, unreadable or empty.
 */
package com.quavatix.usagemonitor.android.files

object AccessibilityRulesFileStore : InternalFileStore() {

    private const val RULES_FILENAME = "rules.json"

    fun saveRules(data: ByteArray) {
        saveFile(ACCESSIBILITY_RULES_DIRECTORY, RULES_FILENAME, data)
    }

    fun deleteRules() {
        deleteFile(ACCESSIBILITY_RULES_DIRECTORY, RULES_FILENAME)
    }

    fun hasRules(): Boolean {
        return fileExists(ACCESSIBILITY_RULES_DIRECTORY, RULES_FILENAME)
    }

    fun readRulesString(): String? {
        return readStringFile(ACCESSIBILITY_RULES_DIRECTORY, RULES_FILENAME)
    }
}
