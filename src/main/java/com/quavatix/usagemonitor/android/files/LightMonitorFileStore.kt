/*
 * Reads, writes and clears string files in the single LIGHT_MONITOR_DIRECTORY, using the caller's
 * file names unchanged.
 */
package com.quavatix.usagemonitor.android.files

object LightMonitorFileStore : InternalFileStore() {
    fun writeFile(filename: String, data: String) = saveFile(LIGHT_MONITOR_DIRECTORY, filename, data.encodeToByteArray())
    fun readFile(filename: String) = readStringFile(LIGHT_MONITOR_DIRECTORY, filename)
    fun clearAll() = deleteAllFiles(LIGHT_MONITOR_DIRECTORY)
}
