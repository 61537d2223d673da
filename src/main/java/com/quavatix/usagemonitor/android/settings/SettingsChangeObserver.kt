/*
 * Callback interface notified with the keys whose settings values changed.
 */
package com.quavatix.usagemonitor.android.settings

public interface SettingsChangeObserver
{
    fun onKeysChanged(keysAffected : Set<String>)
}
