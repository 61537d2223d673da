package com.quavatix.usagemonitor.android.surveys

import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.SurveySettings

/** Surveys for the registered client. The survey engine itself is not part of this build. */
class SurveyManager private constructor() {

    /** Fetches the survey settings for the newly registered client. */
    fun register() {
        PassiveSettings.getString("clientId")?.let { SurveySettings.update(it) }
    }

    companion object {
        private val instance = SurveyManager()

        fun getInstance(): SurveyManager = instance
    }
}
