package com.quavatix.usagemonitor.android.surveys

/** Task 3. Nothing in this build schedules it: the survey engine is not part of it. */
object SurveyTask {
    fun run() {
    }
}
