/*
 * Base for named settings stores: each instance wraps one PersistentStore opened with the
 * application context and reads typed values from it. It keeps a list of observers, but how they
 * are notified is left to subclasses through postSettingsChangedEvent. Writes go through the
 * editors it hands out. resetToDefaults rebuilds the defaults and then announces the keys that
 * were present before the reset.
 */
package com.quavatix.usagemonitor.android.settings

import com.quavatix.usagemonitor.android.init.ContextProvider
import java.util.TreeMap

@Suppress("UNCHECKED_CAST", "MemberVisibilityCanBePrivate")
public abstract class BaseSettings<ObserverType : Any>(storeName: String) {

    private val store: PersistentStore = PersistentStore.getInstance(ContextProvider.applicationContext, storeName)
    private val observers = ArrayList<ObserverType>()

    val keySet: Set<String>
        get() = store.keys

    fun getBoolean(key: String): Boolean = store.getBoolean(key)

    fun getInteger(key: String): Int = store.getInteger(key)

    fun getLong(key: String): Long = store.getLong(key)

    fun getString(key: String): String? = store.getString(key)

    /**
     * Copies every key with its string value into a TreeMap, so entries come out in natural key
     * order; for example, keys "b" and "a" come out as a, b.
     */
    val sortedSettings: TreeMap<String, String?>
        get() {
            val allKeys = keySet
            val sortedMap = TreeMap<String, String?>()
            for (key in allKeys)
                sortedMap[key] = getString(key)
            return sortedMap
        }

    internal abstract fun postSettingsChangedEvent(keysAffected: Set<String>)

    @Synchronized
    fun addObserver(observer: ObserverType) {
        observers.add(observer)
    }

    /**
     * Returns a copy, so subclasses can call observers while others add or remove themselves
     * without disturbing the iteration.
     */
    @Synchronized
    protected fun getObservers(): ArrayList<ObserverType> = ArrayList(observers)

    internal abstract fun createDefaults(clearFirst: Boolean)

    @Synchronized
    fun removeObserver(observer: ObserverType) {
        observers.remove(observer)
    }

    fun resetToDefaults() {
        // Keys are taken before createDefaults(true) clears the store, so the event also names
        // keys that the reset drops.
        val keysAffected = store.keys
        createDefaults(true)
        postSettingsChangedEvent(keysAffected)
    }

    fun getEditor(): UMSettingsEditor = UMSettingsEditor(this, store)

    val persistentStore: PersistentStore
        get() = store

    fun exists(key: String): Boolean = store.contains(key)

    companion object {
        const val PERSISTENT_SETTINGS_STORE_NAME = "UMSettings"
        const val SURVEY_SETTINGS_STORE_NAME = "SurveySettings"
        const val LEGAL_DOCUMENT_SETTINGS_STORE_NAME = "LegalDocumentSettings"
        const val USER_SETTINGS_STORE_NAME = "UserSettings"
        const val TIME_CORRECTION_SETTINGS_STORE_NAME = "TimeCorrectionSettings"
        const val INTERNAL_SETTINGS_STORE_NAME = "InternalSettings"
        const val DIAGNOSTIC_SETTINGS_STORE_NAME = "DiagnosticSettings"

        fun containsAny(set1: Set<String>, set2: Set<String>): Boolean {
            return set1.any { (set2).contains(it) }
        }
    }
}
