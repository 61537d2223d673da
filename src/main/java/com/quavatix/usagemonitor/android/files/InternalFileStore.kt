/*
 * Provides byte-level file access inside the app's private directories, using the directory names
 * kept in the companion object. Context.getDir is called again on every operation, and it creates
 * the directory when it is absent. Saves replace the whole file, and reads return the whole
 * content or null. Errors while writing or reading bytes are logged through RMLog rather than
 * thrown. A leading UTF-8 byte order mark is dropped on save, so later text reads never see it.
 */
package com.quavatix.usagemonitor.android.files

import android.content.Context
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.utils.RMLog
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Stores files in the app's private directories.
 */
open class InternalFileStore {

    fun saveFile(directory: String, filename: String, data: ByteArray) {
        // getDir creates a missing directory, so a new directory name needs no setup.
        // FileOutputStream then truncates any existing file of that name.
        val dir = ContextProvider.getApplicationContext().getDir(directory, Context.MODE_PRIVATE)
        val file = File(dir, filename)

        val bOut = BufferedOutputStream(FileOutputStream(file))
        try {
            // Skip a leading UTF-8 byte order mark
            if (hasUtf8Bom(data)) {
                // Writing starts at offset 3, so a 10-byte input that begins with the mark stores
                // 7 bytes.
                bOut.write(data, 3, data.size - 3)
            } else {
                bOut.write(data)
            }
            bOut.flush()
        } catch (e: IOException) {
            RMLog.logE("InternalFileStore saveFile exception " + e.message)
        } finally {
            // close runs in finally, so the stream is released even after a write error. A failure
            // of close itself is logged as well.
            try {
                bOut.close()
            } catch (e: IOException) {
                RMLog.logE("InternalFileStore saveFile exception " + e.message)
            }
        }
    }

    /**
     * Compares bytes as signed Ints, because Kotlin bytes are signed and 0xEF as a Byte is -17.
     * Inputs shorter than 3 bytes never count as marked.
     */
    private fun hasUtf8Bom(data: ByteArray): Boolean{
        return data.size >= 3 &&
                (data[0].toInt() == 0xEF.toByte().toInt()) &&
                (data[1].toInt() == 0xBB.toByte().toInt()) &&
                (data[2].toInt() == 0xBF.toByte().toInt())
    }

    internal fun deleteFile(directory: String, filename: String) {
        val dir = ContextProvider.getApplicationContext().getDir(directory, Context.MODE_PRIVATE)
        val file = File(dir, filename)
        // The result of delete is ignored, so deleting a missing file passes silently.
        file.delete()
    }

    fun fileExists(directory: String, filename: String): Boolean{
        val dir = ContextProvider.getApplicationContext().getDir(directory, Context.MODE_PRIVATE)
        val file = File(dir, filename)
        return file.exists()
    }

    internal fun readFile(directory: String, filename: String): ByteArray? {
        val fileDir = ContextProvider.getApplicationContext().getDir(directory, Context.MODE_PRIVATE)
        return readFileBytes(File(fileDir, filename))
    }

    internal fun readStringFile(directory: String, filename: String): String? {
        val bytes = readFile(directory, filename)
        // An empty file reads as null, just like a missing one, so callers cannot tell the two
        // apart. Other content is decoded as UTF-8.
        return bytes?.takeIf { it.isNotEmpty() }?.toString(Charsets.UTF_8)
    }

    internal fun readAllFiles(directory: String): List<ByteArray> {
        val saveDir = ContextProvider.getApplicationContext().getDir(directory, Context.MODE_PRIVATE)
        // listFiles returns null when the directory cannot be listed, which becomes an empty list
        // here. The order follows listFiles and is not sorted.
        val files = saveDir.listFiles() ?: return ArrayList()
        val fileBytesList: MutableList<ByteArray> = ArrayList(files.size)
        for(file in files){
            val fileBytes = readFileBytes(file)
            // Files that fail to read are skipped, so the list can be shorter than the directory.
            if(fileBytes != null) {
                fileBytesList.add(fileBytes)
            }
        }
        return fileBytesList
    }

    private fun readFileBytes(file: File): ByteArray? {
        var inputStream: BufferedInputStream? = null
        try {
            inputStream = BufferedInputStream(FileInputStream(file))
            // The buffer is sized from the length the file reports before reading.
            val bytes = ByteArray(file.length().toInt())
            inputStream.read(bytes)
            return bytes
        } catch (e: IOException) {
            RMLog.logE("InternalFileStore exception " + e.message)
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close()
                }
            } catch (e: IOException) {
                RMLog.logE("InternalFileStore exception " + e.message)
            }
        }
        return null
    }

    fun getFolderPath(directory: String): String {
        val saveDir = ContextProvider.getApplicationContext().getDir(directory, Context.MODE_PRIVATE)
        return saveDir.path
    }

    /**
     * Builds the path without creating the file. Only the directory is created, by getDir.
     */
    fun getFilePath(directory: String, filename: String): String {
        val saveDir = ContextProvider.getApplicationContext().getDir(directory, Context.MODE_PRIVATE)
        val file = File(saveDir, filename)
        return file.path
    }

    /**
     * Only direct children are deleted, and the results are ignored. File.delete does not remove a
     * non-empty subdirectory.
     */
    fun deleteAllFiles(directory: String) {
        val saveDir = ContextProvider.getApplicationContext().getDir(directory, Context.MODE_PRIVATE)
        val files = saveDir.listFiles() ?: return
        for (file in files) {
            file.delete()
        }
    }

    /**
     * Each name maps to its own private directory through getDir. Changing a name points its store
     * at a new directory and leaves existing files under the old one.
     */
    companion object {
        const val SURVEY_DEFINITION_STORE_DIRECTORY: String = "surveyDefs"
        const val SURVEY_IMAGE_STORE_DIRECTORY: String = "surveyImages"
        const val HTML_FILE_STORE_DIRECTORY: String = "htmlFiles"
        const val ACCESSIBILITY_RULES_DIRECTORY: String = "accessibilityRules"
        const val SURVEY_INSTANCE_STORE_DIRECTORY: String = "surveyInstances"
        const val SURVEY_DGP_STORE_DIRECTORY: String = "surveyDgps"
        const val SURVEY_HISTOGRAM_STORE_DIRECTORY: String = "surveyHistograms"
        const val APP_STRINGS_DIRECTORY: String = "appStrings"
        const val IN_APP_MSG_STORE_DIRECTORY: String = "inAppMessages"
        const val LIGHT_MONITOR_DIRECTORY: String = "lightMonitor"
        const val ACR_CLOUD_FINGERPRINT_DIRECTORY: String = "acrCloudFingerprints"
    }
}
