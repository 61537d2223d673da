/*
 * Callback that receives the set of keys a settings change touched.
 */
package com.quavatix.usagemonitor.android.settings

interface SettingsChangeListener {
    fun onSettingsChanged(keysAffected: Set<String>)
}
