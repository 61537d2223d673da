/*
 * Sends notifications as intents through the local broadcast manager on the application context,
 * and keeps a list of the intents that need an acknowledgement. Registration results and client
 * identifier selection requests go on that list before they are sent, so resendPending can deliver
 * them again. Callers take an intent off the list with removePending. State updates are sent once
 * and are never kept.
 */
package com.quavatix.usagemonitor.android.utils

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quavatix.usagemonitor.android.init.ContextProvider

object BroadcastNotifier {
    /**
     * Intent does not override equals, so removePending only matches the same instance that was
     * sent, not a new intent with the same action.
     */
    private val pendingAcknowledgements: MutableList<Intent> = ArrayList(1)

    fun removePending(intent: Intent) {
        pendingAcknowledgements.remove(intent)
    }

    /* Notifies observers that registration has succeeded. */
    fun sendRegistrationSucceeded() {
        val intent = Intent("ACTION_REGISTRATION_SUCCEEDED")
        send(intent, true)
    }

    /* Notifies observers that the state has updated */
    fun sendUpdateState() {
        val intent = Intent("ACTION_UPDATE_STATE")
        send(intent, false)
    }

    fun resendPending() {
        // Resent intents pass requiresAcknowledgement as false, so they are not added to the list
        // a second time while it is being iterated.
        for (intent in pendingAcknowledgements) {
            send(intent, false)
        }
    }

    fun sendRegistrationFailed(errorCode: Int) {
        val intent = Intent("ACTION_REGISTRATION_FAILED")
        intent.putExtra("EXTRA_REGISTRATION_FAILURE_REASON", errorCode)
        send(intent, true)
    }

    fun sendSelectClientIdentifier(screenTitle: String, clientIdentifierValues: Array<String>) {
        val intent = Intent("ACTION_SELECT_CLIENT_IDENTIFIER")
        intent.putExtra("EXTRA_SCREEN_TITLE", screenTitle)
        intent.putExtra("EXTRA_CLIENT_IDENTIFIER_VALUES", clientIdentifierValues)
        send(intent, true)
    }

    private fun send(intent: Intent?, requiresAcknowledgement: Boolean) {
        intent?.let {
            if (requiresAcknowledgement) {
                pendingAcknowledgements.add(it)
            }

            LocalBroadcastManager.getInstance(ContextProvider.applicationContext).sendBroadcast(it)
        }
    }
}
