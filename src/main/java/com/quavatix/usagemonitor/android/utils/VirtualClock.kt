package com.quavatix.usagemonitor.android.utils

import android.os.SystemClock
import com.quavatix.usagemonitor.android.network.TimeSyncRequest
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.TimeCorrectionSettings
import java.util.Date

/**
 * The device clock corrected by the drift measured against the server ("timeSyncUrl").
 * TimeCorrectionSettings keeps the drift (ms), the boot time and how many syncs succeeded.
 */
object VirtualClock {

    /** True once a time sync has succeeded on this device. */
    val initialised: Boolean
        get() = TimeCorrectionSettings.getLong(TimeCorrectionSettings.globalUpdateEventCounter) > 0

    fun getCurrentVirtualTime(): Long =
        System.currentTimeMillis() + TimeCorrectionSettings.getLong(TimeCorrectionSettings.clockDrift)

    /**
     * Blocking. The server's time is taken to be half way through the request. A failed request
     * keeps the previous drift.
     */
    fun performTimeSync(): Boolean {
        val url = PassiveSettings.getString("timeSyncUrl")
        if (url.isNullOrEmpty()) return false
        val counter = TimeCorrectionSettings.getLong(TimeCorrectionSettings.globalUpdateEventCounter)
        val deviceTime = System.currentTimeMillis()
        val sentAt = SystemClock.elapsedRealtime()
        val request = TimeSyncRequest(url, VirtualDate(Date(getCurrentVirtualTime()), Date(deviceTime), sentAt, counter))
        val response = request.run()
        if (!response.isSuccessful) return false
        val receivedAt = SystemClock.elapsedRealtime()
        val drift = response.serverTimeMillis + (receivedAt - sentAt) / 2 - System.currentTimeMillis()
        val editor = TimeCorrectionSettings.getEditor()
        editor[TimeCorrectionSettings.clockDrift] = drift
        editor[TimeCorrectionSettings.bootDateTime] = System.currentTimeMillis() - receivedAt
        editor[TimeCorrectionSettings.globalUpdateEventCounter] = counter + 1
        editor.commit()
        return true
    }

    fun createRealtimeTimestamp(eventTypeId: Int): VirtualTimestamp =
        VirtualTimestamp(Date(getCurrentVirtualTime()), eventTypeId)

    fun createQueriedEventTimestampFromVirtualTime(virtualTime: Date, eventTypeId: Int): VirtualTimestamp =
        VirtualTimestamp(virtualTime, eventTypeId)
}
