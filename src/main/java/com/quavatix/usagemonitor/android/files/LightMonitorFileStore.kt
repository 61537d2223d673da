package com.quavatix.usagemonitor.android.files

/**
 * All files live under the "lightMonitor" directory, and clearAll removes every one of them.
 */
object LightMonitorFileStore : InternalFileStore() {
    fun writeFile(filename: String, data: String) = saveFile("lightMonitor", filename, data.encodeToByteArray())
    fun readFile(filename: String) = readStringFile("lightMonitor", filename)
    fun clearAll() = deleteAllFiles("lightMonitor")
}
