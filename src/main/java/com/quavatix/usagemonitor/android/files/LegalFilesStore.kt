package com.quavatix.usagemonitor.android.files

/** The downloaded legal documents (terms, privacy policy, licence, FAQ) as HTML files. */
object LegalFilesStore : InternalFileStore() {
    fun readFile(filename: String): String? = readStringFile(HTML_FILE_STORE_DIRECTORY, filename)
    fun writeFile(filename: String, data: ByteArray) = saveFile(HTML_FILE_STORE_DIRECTORY, filename, data)
    fun clearAll() = deleteAllFiles(HTML_FILE_STORE_DIRECTORY)
}
