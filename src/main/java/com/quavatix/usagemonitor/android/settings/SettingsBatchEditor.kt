/*
 * Collects writes in order and applies them to a PersistentStore in one applyModifications call on
 * commit; every value is queued as a string, and null marks a removal.
 */
package com.quavatix.usagemonitor.android.settings

import java.util.LinkedHashMap

internal class SettingsBatchEditor constructor(private val store: PersistentStore) {
    private val pending: MutableMap<String, Any?> = LinkedHashMap()
    private var cleared: Boolean = false
    /**
     * Snapshot of the keys at creation: putDefault* writes only keys absent here, even if an
     * earlier put in this batch already queued them.
     */
    private val storedKeys: MutableSet<String> = store.keys.toMutableSet()

    fun putBoolean(key: String, value: Boolean) {
        pending[key] = value.toString()
    }

    fun putDefaultBoolean(key: String, value: Boolean) {
        if (!storedKeys.contains(key)) {
            pending[key] = value.toString()
        }
    }

    fun putInt(key: String, value: Int) {
        pending[key] = value.toString()
    }

    fun putLong(key: String, value: Long) {
        pending[key] = value.toString()
    }

    fun putDefaultInt(key: String, value: Int) {
        if (!storedKeys.contains(key)) {
            pending[key] = value.toString()
        }
    }

    fun putString(key: String, value: String) {
        pending[key] = value
    }

    /**
     * Empties the snapshot too, so later putDefault* calls queue every key; call it before any
     * puts, because it discards them.
     */
    fun clear() {
        pending.clear()
        storedKeys.clear()
        cleared = true
    }

    fun putDefaultLong(key: String, value: Long) {
        if (!storedKeys.contains(key)) {
            pending[key] = value.toString()
        }
    }

    fun putDefaultString(key: String, value: String) {
        if (!storedKeys.contains(key)) {
            pending[key] = value
        }
    }

    fun remove(key: String) {
        pending[key] = null
    }

    fun commit() {
        store.applyModifications(pending, cleared)
    }
}
