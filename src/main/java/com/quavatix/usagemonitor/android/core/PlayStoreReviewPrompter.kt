package com.quavatix.usagemonitor.android.core

import android.content.Context
import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import java.util.Date

/**
 * This class is used to prompt the user to leave a review on the Play Store.
 */
internal class PlayStoreReviewPrompter {
    /**
     * Prompt for a review on the Play Store if the interval (in seconds) since the last prompt has elapsed.
     */
    fun promptForPlayStoreReview(context: Context) {
        val playStoreReviewPromptInterval =
            PassiveSettings.getInteger("androidPlayStoreReviewPromptInterval")
        // A negative interval turns prompting off. Zero allows a prompt on any call more than a
        // millisecond after the last one.
        val isPlayStoreReviewPromptEnabled = (playStoreReviewPromptInterval >= 0)
        val internalSettings = InternalSettings
        val canPromptForReview = UMSDK.isUserRegistered() &&
                internalSettings.getBoolean("onboardingComplete") &&
                !UMSDK.isDeviceDeactivated() &&
                !internalSettings.getBoolean("playStoreReviewPosted")
        if (canPromptForReview &&
            isPlayStoreReviewPromptEnabled &&
            (Date().time - InternalSettings.getLong("lastPlayStoreReviewNotificationTime"))
                > playStoreReviewPromptInterval * 1000L
        ) {
            val statusHandler = SdkCore.statusHandler
            statusHandler?.showPlayStoreReviewPrompt(context)
            // Saved even when statusHandler is null and nothing was shown, so the interval still
            // restarts.
            saveReviewPromptTime()
        }
    }

    private fun saveReviewPromptTime() {
        val editor = InternalSettings.getEditor()
        editor.set("lastPlayStoreReviewNotificationTime", Date().time)
        editor.commit()
    }
}
