package com.quavatix.usagemonitor.android

import android.content.Context

/** Optional host-app handler for the SDK's status prompts, held by SdkCore.statusHandler. */
interface UMStatusHandler {
    fun showPlayStoreReviewPrompt(context: Context)
    fun onLocaleChanged(context: Context)
    fun showSelectUserActivity(context: Context)
    fun showAccessibilityStatusNotification(context: Context)
    fun cancelAccessibilityStatusNotification(context: Context)
    fun showBatteryOptimizationNotification(context: Context)
    fun cancelBatteryOptimizationNotification(context: Context)
    fun showLegalsReAcceptanceNotification(context: Context)
    fun cancelLegalsReAcceptanceNotification(context: Context)
    fun showAutostartNotification(context: Context)
    fun cancelAutostartNotification(context: Context)
    fun showRecentsUnlockedNotification(context: Context)
    fun cancelRecentsUnlockedNotification(context: Context)
}
