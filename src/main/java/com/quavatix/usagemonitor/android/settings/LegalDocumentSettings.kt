/*
 * Settings object over the legal document store with no default values: createDefaults only
 * optionally clears it, and changed keys trigger no notification.
 */
package com.quavatix.usagemonitor.android.settings

object LegalDocumentSettings : BaseSettings<Any>(BaseSettings.LEGAL_DOCUMENT_SETTINGS_STORE_NAME)
{
    init {
        createDefaults(clearFirst = false)
    }

    override fun createDefaults(clearFirst : Boolean)
    {
        val defaults = SettingsBatchEditor(persistentStore)

        if (clearFirst)
        {
            defaults.clear()
        }

        defaults.commit()
    }

    override fun postSettingsChangedEvent(keysAffected : Set<String>)
    {
    }
}
