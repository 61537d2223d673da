package com.quavatix.usagemonitor.android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Process

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.localservice.LocalServiceController
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * Broadcast receiver for package replacement. Starts the local service again when
 * this app's own package has been replaced.
 */
class PackageReplacedReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context, intent: Intent) {
		if (UMSDK.isSDKActivated()) {
			if (Intent.ACTION_PACKAGE_REPLACED == intent.action) {
				RMLog.logV("PackageReplacedReceiver.onReceive")
				// A missing EXTRA_UID reads as 0. That only matches this process if it runs as uid
				// 0.
				val uid = intent.getIntExtra(Intent.EXTRA_UID, 0)
				// ACTION_PACKAGE_REPLACED is sent for any replaced package, so the UID check
				// limits the restart to this app.
				if (uid == Process.myUid()) { // only re-start service if this is our UID
					RMLog.logV("PackageReplacedReceiver starting local service")
					LocalServiceController.start(context, "packageReplaced")
				}
			}
		}
	}
}
