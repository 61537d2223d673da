/*
 * Collects setting changes into a SettingsBatchEditor, recording a key only when the new value
 * differs from what mSettings currently returns. commit writes the batch and posts one change
 * event carrying those keys.
 */
package com.quavatix.usagemonitor.android.settings

class UMSettingsEditor(private val mSettings : BaseSettings<*>, store: PersistentStore) {
    private val storeWriter = SettingsBatchEditor(store)
    private val changedKeys = HashSet<String>()

    fun commit() {
        // With no recorded changes, commit neither writes nor posts an event.
        if (changedKeys.size > 0) {
            storeWriter.commit()
            mSettings.postSettingsChangedEvent(changedKeys)
        }
    }

    fun remove(key: String) {
        // A remove is recorded only for a key that mSettings reports as existing.
        if (mSettings.exists(key)) {
            changedKeys.add(key)
            storeWriter.remove(key)
        }
    }

    operator fun set(key: String, value: Boolean) {
        // A value equal to what the typed getter already returns is skipped entirely, with no
        // write and no event for that key.
        if (mSettings.getBoolean(key) != value) {
            changedKeys.add(key)
            storeWriter.putBoolean(key, value)
        }
    }
    operator fun set(key: String, value: Int) {
        if (mSettings.getInteger(key) != value) {
            changedKeys.add(key)
            storeWriter.putInt(key, value)
        }
    }
    operator fun set(key: String, value: Long) {
        if (mSettings.getLong(key) != value) {
            changedKeys.add(key)
            storeWriter.putLong(key, value)
        }
    }

    operator fun set(key: String, value: String) {
        if (mSettings.getString(key) != value) {
            changedKeys.add(key)
            storeWriter.putString(key, value)
        }
    }
}
