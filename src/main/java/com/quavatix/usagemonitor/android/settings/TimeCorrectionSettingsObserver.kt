/*
 * Callback for TimeCorrectionSettings listeners, given the changed keys.
 */
package com.quavatix.usagemonitor.android.settings

interface TimeCorrectionSettingsObserver
{
    fun onSettingsChanged(keysAffected: Set<String>)
}
