/*
 * Reports whether the app may post notifications. On Android O and later it also lists one entry
 * per notification channel, with the channel id and whether it is enabled. On older versions the
 * notificationChannelsEnabled key is absent rather than empty.
 */
package com.quavatix.usagemonitor.android.diagnostics

import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.quavatix.usagemonitor.android.init.ContextProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Includes diagnostic data related to notifications
 */
object NotificationDiagnostics {

    @Throws(JSONException::class)
    fun collectNotificationDiagnostics(): JSONObject {
        val notificationDiagnostics = JSONObject()

        val notificationManager = NotificationManagerCompat.from(ContextProvider.getApplicationContext())

        notificationDiagnostics.put("appNotificationsEnabled", notificationManager.areNotificationsEnabled())

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelDiagnostics = JSONArray()
            for (channel in notificationManager.notificationChannels) {
                val channelId = channel.id
                // A channel counts as enabled for any importance other than IMPORTANCE_NONE, so a
                // low-importance channel still reports true.
                val enabled = channel.importance != NotificationManager.IMPORTANCE_NONE
                val channelJson = JSONObject()
                channelJson.put("channelId", channelId)
                channelJson.put("enabled", enabled)
                channelDiagnostics.put(channelJson)
            }
            notificationDiagnostics.put("notificationChannelsEnabled", channelDiagnostics)
        }

        return notificationDiagnostics
    }

}
