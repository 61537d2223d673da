package com.quavatix.usagemonitor.android.settings

import android.util.Base64

/**
 * The SDK's own state (not downloaded). Privacy mode is off (end time 0) by default.
 */
object InternalSettings : BaseSettings<SettingsChangeListener>(BaseSettings.INTERNAL_SETTINGS_STORE_NAME) {

    init {
        createDefaults(false)
    }

    override fun createDefaults(clearFirst: Boolean) {
        // Activation belongs to the app's start, not to a registration, so a reset keeps it.
        val activated = getBoolean("sdkActivated")
        val editor = SettingsBatchEditor(persistentStore)
        if (clearFirst)
            editor.clear()
        editor.putDefaultLong("privacyModeEndTime", 0L)
        editor.putDefaultBoolean("sdkActivated", activated)
        editor.commit()
    }

    override fun postSettingsChangedEvent(keysAffected: Set<String>) {
        for (observer in getObservers()) {
            observer.onSettingsChanged(keysAffected)
        }
    }

    /**
     * Stores the TOTP secret as Base64 under "totpSec" and returns that text.
     */
    fun encodeAndSaveTotpSecret(secret: ByteArray): String? {
        val encoded = Base64.encodeToString(secret, Base64.NO_WRAP)
        val editor = getEditor()
        editor["totpSec"] = encoded
        editor.commit()
        return encoded
    }
}
