/*
 * Shows the app-update prompt through the custom handler only when the passive setting allows it;
 * with no handler set, nothing happens.
 */
package com.quavatix.usagemonitor.android.core

import com.quavatix.usagemonitor.android.settings.PassiveSettings

object AppUpdateNotifier {

    fun notifyAppUpdateAvailable() {
        if (PassiveSettings.getBoolean("androidShowAppUpdateAvailable")) {
            SdkCore.getCustomHandler()?.showAppUpdate()
        }
    }

}
