package com.quavatix.usagemonitor.android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.localservice.LocalServiceController
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * Broadcast receiver for device boot and other wake-up intents.
 * BOOT_COMPLETED starts the local service as "deviceBoot", any other intent as "deviceWakeUp".
 */
class BootReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context, intent: Intent) {
		if (UMSDK.isSDKActivated()) {
			RMLog.logV("BootReceiver called.")
			// Any action other than BOOT_COMPLETED, including a null action, is reported as a
			// wake-up. Nothing starts while the SDK is not activated.
			val type = if (Intent.ACTION_BOOT_COMPLETED == intent.action) "deviceBoot" else "deviceWakeUp"
			// start the local service with a 20 second delay
			LocalServiceController.startDelayed(context, type, 20000L)
		}
	}
}
