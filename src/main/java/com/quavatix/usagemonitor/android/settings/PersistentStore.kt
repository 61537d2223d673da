/*
 * Keeps a named key-value store in memory and mirrors it to a JSON file in the app's files
 * directory. getInstance reuses a softly cached instance per lower-cased name, or builds one and
 * loads its file before returning it. Typed getters read the in-memory map under a lock.
 * applyModifications changes the map, snapshots it and queues a full rewrite on a single-thread
 * executor, which writes a "_tmp" file, syncs it and renames it over the data file. Values read
 * back from disk are strings, which the typed getters parse.
 */
package com.quavatix.usagemonitor.android.settings

import android.content.Context
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import com.quavatix.usagemonitor.android.utils.RMLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.json.JSONTokener
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.SoftReference
import java.nio.charset.Charset
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class PersistentStore private constructor(context: Context, name: String) {

    companion object {

        /**
         * SoftReference lets the garbage collector reclaim an unused store, after which the next
         * getInstance builds a fresh one and reloads it from its file.
         */
        private val instanceCache = hashMapOf<String, SoftReference<PersistentStore>>()

        /**
         *  @param context the context to use in opening the persistent store
         *  @param name the name of the persistent store
         *  @return a PersistentStore instance for the specified name. To reduce the number of open storage files,
         *  instances are cached in memory and will be re-used
         */
        @Synchronized
        fun getInstance(context: Context, name: String): PersistentStore
        {
            // Lower-casing means "Settings" and "settings" share one instance, and the same key is
            // used as the file name.
            val mapKey = name.lowercase()

            val cachedInstance = instanceCache[mapKey]

            val cachedStore = cachedInstance?.get()

            if (cachedStore != null)
            {
                return cachedStore
            }

            val newStore = PersistentStore(context, mapKey)

            instanceCache[mapKey] = SoftReference<PersistentStore>(newStore)

            // runBlocking waits for the IO job, so the caller receives a store already filled from
            // disk; since getInstance is @Synchronized, a concurrent caller for the same name
            // waits and then finds the cached instance.
            runBlocking {
                CoroutineScope(Dispatchers.IO).launch()
                {
                    newStore.readFromDisk()
                }.join()
            }

            return newStore
        }
    }


    /**
     * The write runs on the writer thread (using writerExecutor). This will overwrite the
     * existing data file with the updated data.
     *
     * @param modifications
     */
    private fun scheduleWrite(modifications: Map<String, Any>) {
        // The executor has at most one thread and an unbounded queue, so writes run one at a time
        // in submission order; each carries a full snapshot, so the last queued write puts the
        // whole latest map on disk.
        writerExecutor.execute {
            val byteArray: ByteArray

            try {
                byteArray = serialize(modifications)
            } catch (exception: Exception) {
                ErrorLogger.reportError("PersistentStoreImpl.writeToDiskAsync - exception in mapToByteArray", exception)
                return@execute // need to return before we overwrite previously good data
            }

            // An empty result is only logged here; the length check before the rename stops an
            // empty temp file replacing the data file.
            if (byteArray.isEmpty())
                ErrorLogger.reportError("PersistentStoreImpl.writeToDiskAsync - zero length file")

            // Writing a sibling "_tmp" file first leaves the existing data file untouched if the
            // write fails; readFromDisk falls back to this file when the data file is empty.
            val tempFile = File(file.absolutePath + "_tmp")

            var writeSucceeded = true

            var outStream: BufferedOutputStream? = null

            try {
                val stream = FileOutputStream(tempFile)

                outStream = BufferedOutputStream(stream)
                outStream.write(byteArray)
                outStream.flush()
                // Syncing puts the bytes on the storage device before the rename makes this the
                // live file.
                stream.fd.sync()    // force write same as fullsync=1 in sqlite
            } catch (exception: IOException) {
                writeSucceeded = false
                exception.printStackTrace()
                ErrorLogger.reportError("PersistentStoreImpl.writeToDiskAsync - exception", exception)
            } finally {
                try {
                    outStream?.close()
                } catch (exception: IOException) {
                    writeSucceeded = false
                    exception.printStackTrace()
                    ErrorLogger.reportError("PersistentStoreImpl.writeToDiskAsync - exception", exception)
                }
            }

            if (writeSucceeded && tempFile.length() > 0) {
                // Write succeeded so overwrite the existing datafile

                if (!tempFile.renameTo(file)) {
                    ErrorLogger.reportError("PersistentStoreImpl.writeToDiskAsync - failed to overwrite previous store with new temp store")

                    // File overwrite failed - original file may no longer exist
                    if (file.delete()) {
                        // Deleted original file so retry rename
                        if (!tempFile.renameTo(file)) {
                            // Failed again so give up
                            ErrorLogger.reportError("PersistentStoreImpl.writeToDiskAsync - failed to overwrite previous store with new temp store after deleting previous store.")
                        }
                    }
                }
            }
        }
    }


    private fun readFromDisk() {

        // The lock guards values, which getters and applyModifications also use.
        lock.lock()

        try // ensure lock is always released
        {
            var fileToUse: File = file

            // An existing but empty data file is treated as damaged and the "_tmp" file is tried
            // instead; a missing data file is not, so a new store just starts empty.
            if (fileToUse.exists() && fileToUse.length() == 0L) {
                ErrorLogger.reportError("PersistentStoreImpl.readFromDisk - zero length file")

                // Try and load from temp_file to avoid losing data
                fileToUse = File(file.absolutePath + "_tmp")

                if (fileToUse.exists() && fileToUse.length() == 0L)
                    ErrorLogger.reportError("PersistentStoreImpl.readFromDisk - zero length temp file")
            }

            var loadedValues: HashMap<String, Any>? = null

            // If no readable non-empty file is found, or parsing throws, loadedValues stays null
            // and the map is left unchanged.
            if (fileToUse.exists() && fileToUse.canRead() && fileToUse.length() > 0) {
                var inputStream: BufferedInputStream? = null

                try {
                    inputStream = BufferedInputStream(FileInputStream(fileToUse))

                    val bytes = ByteArray(fileToUse.length().toInt())
                    inputStream.read(bytes)

                    loadedValues = deserialize(bytes)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    ErrorLogger.reportError("PersistentStoreImpl.readFromDisk - exception", exception)
                } finally {
                    try {
                        inputStream?.close()
                    } catch (exception: IOException) {
                        exception.printStackTrace()
                        ErrorLogger.reportError("PersistentStoreImpl.readFromDisk - exception", exception)
                    }
                }
            }

            // putAll merges loaded entries into the map rather than replacing it.
            loadedValues?.let{ values.putAll(it) }
        }
        finally {
            lock.unlock()
        }
    }

    /**
     * Returns -1 both for a missing key and for text that does not parse, e.g. "12a"; "42" gives
     * 42.
     */
    fun getLong(key: String): Long {
        val stringValue = getString(key)

        var returnValue: Long = -1

        if (stringValue != null) {
            try {
                returnValue = stringValue.toLong()
            }
            catch (exception: NumberFormatException) {
                RMLog.logE("PersistentStore.getLong: ${exception.message}" )
            }
        }

        return returnValue
    }

    /**
     * The cast relies on stored values being strings; deserialize stores every loaded value as a
     * string.
     */
    fun getString(key: String): String?
    {
        lock.lock()

        val value= values[key] as String?

        lock.unlock()

        return value
    }

    fun getBoolean(key: String): Boolean {
        var returnValue = false

        val stringValue = getString(key)

        if (stringValue != null) {
            // Whitespace and control characters are trimmed and case ignored: " TRUE\n" gives
            // true, while "yes" or a missing key gives false.
            returnValue = stringValue.trim { it <= ' ' }.lowercase() == "true"
        }

        return returnValue
    }

    /**
     * Same -1 result for missing or unparseable values; "3000000000" is beyond Int range, fails to
     * parse and gives -1.
     */
    fun getInteger(key: String): Int
    {
        val stringValue = getString(key)

        var returnValue = -1

        if (stringValue != null) {
            try {
                returnValue = stringValue.toInt()
            }
            catch (exception: NumberFormatException) {
                RMLog.logE("PersistentStore.getInteger: ${exception.message}" )
            }
        }

        return returnValue
    }


    /**
     * In-memory copy of the whole store; every read and write of it happens under lock.
     */
    private val values = HashMap<String, Any>()

    private val lock = ReentrantLock()

    private val file: File
    private val writerExecutor: ThreadPoolExecutor

    /**
     * Every key is written with a "str_" prefix, so key "theme" is stored as "str_theme".
     */
    private fun serialize(modifications: Map<String, Any>): ByteArray
    {
        val json = JSONObject()

        val keys = modifications.keys

        for (key in keys)
        {
            val value = modifications[key]
            json.put("str_$key", value) // prefix each key; the prefix is dropped again in deserialize
        }

        // Both serialize and deserialize use the default charset, so the file is read back with
        // the same encoding it was written in.
        return json.toString().toByteArray(Charset.defaultCharset())
    }

    private fun deserialize(byteArray: ByteArray): HashMap<String, Any> {
        val jsonString = String(byteArray, Charset.defaultCharset())

        val jsonTokener = JSONTokener(jsonString)
        val json = JSONObject(jsonTokener)

        val keys =json.keys()

        val properties = HashMap<String, Any>()

        while (keys.hasNext()) {
            // substring(4) removes exactly the four characters of "str_", so "str_theme" returns
            // to "theme".
            val jsonKey = keys.next()
            // drop prefix to return key to original value
            val key = jsonKey.substring(4)
            // getString turns any JSON value into its string form, so every loaded value is a
            // string, as the typed getters expect.
            val value = json.getString(jsonKey)
            properties[key] = value
        }

        return properties
    }

    fun contains(key: String): Boolean {
        lock.lock()

        val doesContain = values.containsKey(key)

        lock.unlock()

        return doesContain
    }

    @Synchronized
    fun applyModifications(modifications: Map<String, Any?>, clearFirst: Boolean) {
        lock.lock()

        if (clearFirst) {
            values.clear()
        }

        for ((key, value) in modifications)
        {
            // A null value or a blank key removes the entry, so passing "a" to null deletes "a".
            if (value == null || key.isBlank())
            {
                values.remove(key)
            }
            else
            {
                values[key] = value
            }
        }

        // The copy gives the writer thread a map that later modifications cannot change while it
        // is serialised.
        val valuesClone = HashMap(values)

        lock.unlock()

        scheduleWrite(valuesClone)
    }

    val keys: Set<String> get() {
        lock.lock()

        // Returns a copy, so callers can iterate it while the store keeps changing.
        val valuesClone = HashSet(values.keys)

        lock.unlock()

        return valuesClone
    }

    // The store's data file is named after the store, inside the app's files directory
    init {

        // name arrives already lower-cased from getInstance, so each store maps to exactly one
        // file.
        this.file = File(context.filesDir, name)

        this.writerExecutor = ThreadPoolExecutor(0,  // no core threads are needed until a request arrives
                1, // only ever want one worker thread
                10, // keep an idle thread alive for 10 seconds
                TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>())
    }
}
