package com.quavatix.usagemonitor.android.settings

import com.quavatix.usagemonitor.android.core.SdkCore

/**
 * The settings downloaded from the SDK server for the registered client. Only the two URLs
 * needed before the first download are defaults.
 */
object PassiveSettings : RemoteSettings<SettingsChangeObserver>(BaseSettings.PERSISTENT_SETTINGS_STORE_NAME) {

    init {
        createDefaults(false)
    }

    override val settingsRevision: Int
        get() = getInteger("revision")

    override val urlForSettingsRequest: String?
        get() = getString("urlGetSettings")

    override fun createDefaults(clearFirst: Boolean) {
        val editor = SettingsBatchEditor(persistentStore)
        if (clearFirst)
            editor.clear()
        editor.putDefaultString("urlRegistration", SdkCore.serverUrl + "/api/registration")
        editor.putDefaultString("urlGetSettings", SdkCore.serverUrl + "/api/settings")
        editor.commit()
    }

    override fun postSettingsChangedEvent(keysAffected: Set<String>) {
        for (observer in getObservers()) {
            observer.onKeysChanged(keysAffected)
        }
    }
}
