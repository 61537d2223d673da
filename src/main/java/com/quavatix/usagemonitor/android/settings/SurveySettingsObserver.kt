/*
 * Callback for SurveySettings listeners, given the keys that changed.
 */
package com.quavatix.usagemonitor.android.settings

internal interface SurveySettingsObserver
{
    fun onSettingsChanged(keysAffected: Set<String>)
}
