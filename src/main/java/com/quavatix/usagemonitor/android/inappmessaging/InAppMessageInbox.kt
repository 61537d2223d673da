/*
 * Keeps an in-memory map of in-app messages by id, filled from InAppMessageFileStore, and reports
 * their delivered and read statuses to the server on a background thread. loadMessages must run
 * first to fill the map. syncStatuses then picks the messages that still owe a status and sends
 * each one through InAppMessagingApiHelper.sendStatus. On success it flags the message as sent and
 * saves the whole map back to the file store, which also sends a state-update broadcast. The
 * @Synchronized methods lock on the object itself.
 */
package com.quavatix.usagemonitor.android.inappmessaging

import com.quavatix.usagemonitor.android.files.InAppMessageFileStore
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.BroadcastNotifier
import com.quavatix.usagemonitor.android.utils.RMLog

import org.json.JSONArray

object InAppMessageInbox {
    private val messages = mutableMapOf<Long, InAppMessage>()
    private var unreadCount = 0

    @Synchronized
    fun loadMessages() {
        messages.clear()
        val json = InAppMessageFileStore.loadInAppMessages()
        RMLog.logV("InAppMessageInbox - loaded ${json.length()} messages")
        for (i in 0 until json.length()) {
            with (json.getJSONObject(i)) {
                val message = InAppMessage(this)
                // If two stored entries share a messageId, the later one replaces the earlier in
                // the map.
                messages[message.messageId] = message
                if (!message.deleted && !message.read) unreadCount++
            }
        }
    }

    fun syncStatuses() {
        Thread { sendStatusUpdates() }.start()
    }

    private fun sendStatusUpdates() {
        val unsent = filterPending(messages)
        val unsentCount = unsent.count()
        // An empty result means every message has reported delivered and, if it has been read,
        // read as well.
        if (unsentCount == 0) {
            RMLog.logV("InAppMessageInbox - there is nothing to send for a status update")
            return
        }
        RMLog.logV("InAppMessageInbox - $unsentCount messages waiting to send a status update: ${unsent.keys}")
        val clientKey = PassiveSettings.getString("clientId")
        // Without a client id nothing is sent and the flags stay false, so a later sync picks the
        // same messages again.
        if (clientKey == null) return
        for ((messageId, msg) in unsent) {
            if (!msg.sentDeliveredStatus) {
                RMLog.logV("InAppMessageInbox - sending delivered status for message: $messageId")
                if (InAppMessagingApiHelper.sendStatus(clientKey, messageId, "delivered")) {
                    markDeliveredSent(messageId)
                    // Saving after each acknowledged status keeps that progress on disk even if a
                    // later send in this loop fails.
                    saveMessages()
                }
            }
            // The read status is only sent once the message is marked read, and one message can
            // send both statuses in a single pass.
            if (msg.read && !msg.sentReadStatus) {
                RMLog.logV("InAppMessageInbox - sending read status for message: $messageId")
                if (InAppMessagingApiHelper.sendStatus(clientKey, messageId, "read")) {
                    markReadSent(messageId)
                    saveMessages()
                }
            }
        }
    }

    @Synchronized
    private fun markReadSent(messageId: Long) {
        messages[messageId]?.sentReadStatus = true
    }

    @Synchronized
    private fun markDeliveredSent(messageId: Long) {
        messages[messageId]?.sentDeliveredStatus = true
    }

    @Synchronized
    private fun filterPending(messages: MutableMap<Long, InAppMessage>): MutableMap<Long, InAppMessage> {
        val unsent = mutableMapOf<Long, InAppMessage>()
        for ((key, value) in messages) {
            // For example, read=true, sentReadStatus=false and sentDeliveredStatus=true is
            // pending, while read=false with delivered already sent is not.
            if ((value.read && !value.sentReadStatus) || !value.sentDeliveredStatus) {
                unsent[key] = value
            }
        }
        return unsent
    }

    @Synchronized
    private fun saveMessages() {
        val json = JSONArray()
        for (msg in this.messages.values) {
            json.put(msg.toJson())
        }
        InAppMessageFileStore.saveInAppMessages(json)
        RMLog.logV("InAppMessageInbox - saved ${json.length()} messages")
        BroadcastNotifier.sendUpdateState()
    }
}
