/*
 * Stores string entries as files, one per id, in a directory chosen by each subclass. Save and
 * delete both map the id through toSafeFileName, so the same id always reaches the same file.
 */
package com.quavatix.usagemonitor.android.files

open class KeyedFileStore : InternalFileStore() {

    /**
     * Slashes become underscores, so id "a/b" is stored as "a_b".
     */
    private fun toSafeFileName(uniqueId: String): String {
        return uniqueId.replace('/','_')
    }
    protected fun saveSerialised(directory: String, uniqueId: String, serialisedObject: String) {
        val filename = toSafeFileName(uniqueId)
        saveFile(directory,filename,serialisedObject.encodeToByteArray())
    }

    protected fun loadAll(directory: String): List<String> {
        return readAllFiles(directory).map { String(it) }
    }

    protected fun clearDirectory(dir: String) {
        deleteAllFiles(dir)
    }

    protected fun deleteEntry(directory: String, uniqueId: String) {
        deleteFile(directory, toSafeFileName(uniqueId))
    }
}
