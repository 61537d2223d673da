/*
 * Reacts to a system locale change by restarting the local service, telling the status handler (if
 * one is set) about the new locale, and refreshing app strings in the background, all only while
 * the SDK is activated.
 */
package com.quavatix.usagemonitor.android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.SdkCore
import com.quavatix.usagemonitor.android.localservice.LocalServiceController
import com.quavatix.usagemonitor.android.strings.AppStringsManager
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * Capture locale change intent and refresh strings
 */

class LocaleChangedReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context, intent: Intent) {
		if (UMSDK.isSDKActivated()) {
			// Any other action delivered to this receiver is ignored.
			if (Intent.ACTION_LOCALE_CHANGED == intent.action) {
				RMLog.logV("LocaleChangedReceiver called.")
				LocalServiceController.restart(context)
				SdkCore.statusHandler?.onLocaleChanged(context)
				AppStringsManager.refreshInBackground()
			}
		}
	}
}
