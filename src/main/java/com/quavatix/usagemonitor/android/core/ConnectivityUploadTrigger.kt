/*
 * Uploads pending local-service data when the device gains a network connection. start and stop
 * register and unregister a receiver for connectivity broadcasts. On each connected event the
 * receiver posts one upload at once and two more at five and ten minutes, all on a main-looper
 * handler.
 */
package com.quavatix.usagemonitor.android.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalServiceController
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import com.quavatix.usagemonitor.android.utils.RMLog

object ConnectivityUploadTrigger {

    private val connectivityReceiver = ConnectivityReceiver()
    private val uploadRunnable : Runnable = UploadRunnable()
    private val handler = Handler(Looper.getMainLooper())

    fun stop(context: Context) {
        RMLog.logV("ConnectivityStateChangeUploadTrigger.stop")
        // Android throws when unregistering a receiver that is not registered, so stop must follow
        // a matching start.
        context.unregisterReceiver(connectivityReceiver)
    }

    fun start(context: Context) {
        RMLog.logV("ConnectivityStateChangeUploadTrigger.start")
        context.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private class UploadRunnable : Runnable {
        override fun run() {
            LocalServiceController.instance.uploadPending(ContextProvider.getApplicationContext())
        }

    }

    private class ConnectivityReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val networkInfo = connectivityManager?.activeNetworkInfo

                if (networkInfo != null && networkInfo.isConnected) {
                    RMLog.logV("ConnectivityStateChangeUploadTrigger detected connection and scheduling uploads")
                    // Drops delayed runs left from an earlier connection event, so a burst of
                    // broadcasts keeps only one pair of them; the immediate run is a separate
                    // instance, so this removal never cancels it.
                    handler.removeCallbacks(uploadRunnable)
                    handler.post(UploadRunnable())
                    handler.postDelayed(uploadRunnable, 300000L) // +5 min
                    handler.postDelayed(uploadRunnable, 600000L) // +10 min
                }
            } catch (e: Exception) {
                ErrorLogger.reportError("Exception in WifiConnectivityBroadcastReceiver.onReceive()", e)
            }
        }
    }

}
