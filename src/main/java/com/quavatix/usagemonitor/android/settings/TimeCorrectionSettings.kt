/*
 * Holds three values that default to 0. createDefaults runs on first use without clearing, so
 * stored values survive. On reset it clears and rewrites all three before observers are told.
 */
package com.quavatix.usagemonitor.android.settings

internal object TimeCorrectionSettings: BaseSettings<TimeCorrectionSettingsObserver>(
    BaseSettings.TIME_CORRECTION_SETTINGS_STORE_NAME) {

    internal const val bootDateTime              = "bootDateTime"
    internal const val clockDrift                = "clockDrift"
    internal const val globalUpdateEventCounter  = "globalEventCounter"

    init {
        createDefaults(false)
    }

    override fun createDefaults(clearFirst: Boolean) {
        val editor = SettingsBatchEditor(persistentStore)

        if (clearFirst)
            editor.clear()

        editor.putDefaultInt(bootDateTime, 0)
        editor.putDefaultInt(clockDrift, 0)
        editor.putDefaultInt(globalUpdateEventCounter, 0)
        editor.commit()
    }

    override fun postSettingsChangedEvent(keysAffected: Set<String>) {
        for (observer in getObservers()) {
            observer.onSettingsChanged(keysAffected)
        }
    }
}
