/*
 * Fetches settings from a server and writes them into this store. UpdateTask does the work: it
 * skips when there is no client key, sends the stored revision to the URL the subclass supplies,
 * and copies returned values in through the store's editor. update queues the task on a background
 * executor, while updateBlocking runs it on the caller's thread.
 */
package com.quavatix.usagemonitor.android.settings

import com.quavatix.usagemonitor.android.network.ConfigurationRequest
import java.util.concurrent.Callable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

abstract class RemoteSettings<ObserverType: Any> internal constructor(settingsStoreName: String) : BaseSettings<ObserverType>(settingsStoreName) {
    internal abstract val settingsRevision: Int;
    internal abstract val urlForSettingsRequest: String?

    private inner class UpdateTask(private val clientKey: String?) : Callable<Boolean> {

        override fun call(): Boolean {
            // A null or empty key counts as success without any request.
            if (clientKey.isNullOrEmpty())
                return true

            val currentRevision = settingsRevision
            val requestUrl = urlForSettingsRequest?: return false

            val request = ConfigurationRequest(requestUrl, clientKey, currentRevision)
            val result = request.run()

            if (result.isSuccessful) {
                val values = result.values
                if (values != null) {
                    val editor = getEditor()
                    for (key in values.keys) {
                        // Null values are skipped, so they leave the stored entry as it is.
                        val value = values[key] ?: continue
                        editor[key] = value
                    }
                    editor.commit()
                }
            }

            return result.isSuccessful
        }
    }

    /**
     * No core thread and an unbounded queue allow at most one worker, so queued updates run one at
     * a time, and the worker ends after one idle second.
     */
    private val executor = ThreadPoolExecutor(
        0, 1,
        1L, TimeUnit.SECONDS,
        LinkedBlockingQueue<Runnable>(), ThreadFactory { runnable -> Thread(runnable, "UMSettings updater") })

    fun update(clientKey: String) {
        executor.submit(UpdateTask(clientKey))
    }

    fun updateBlocking(clientKey: String?): Boolean {
        return try {
            val task = UpdateTask(clientKey)
            task.call()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
