/*
 * Keeps survey and touchpoint settings, whose defaults are written when the object is first used
 * and again on reset. createDefaults picks the server domain, derives the endpoint URLs from it
 * through buildUrls and adds fixed defaults, all through one SettingsBatchEditor so stored values
 * win. updateUrls instead overwrites the URLs for a new server group. Remote updates read their
 * revision from the revision key and their request URL from PassiveSettings.
 */
package com.quavatix.usagemonitor.android.settings

import com.quavatix.usagemonitor.android.core.SdkCore
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * Settings used by the survey and touchpoints logic.
 */
internal object SurveySettings: RemoteSettings<SurveySettingsObserver>(BaseSettings.SURVEY_SETTINGS_STORE_NAME) {

    init {
        createDefaults(false)
    }

    private fun putUrlDefaults(editor: SettingsBatchEditor, serverGroup: String?) {
        val urls = if (serverGroup.isNullOrEmpty())
            // With no group, the host from SdkCore is used as the group name, and buildUrls also
            // records it as serverDomainUrl.
            SdkCore.getServerHost().run { buildUrls(this) }
        else
            buildUrls(serverGroup)

        urls.forEach {
            editor.putDefaultString(it.first, it.second)
            RMLog.logV("setDefault ${it.first} = ${it.second}")
        }

    }

    override fun createDefaults(clearFirst: Boolean) {
        val editor = SettingsBatchEditor(persistentStore)

        // Read from the store before the editor clears anything, so a reset keeps a staging
        // domain: if the SDK is enabled and the stored domain is not the staging host, the
        // production host is used; otherwise the stored value, possibly null, stays.
        val existingDomainUrl = getString(serverDomainUrl)
        val domainUrl = if (SdkCore.isEnabled() && existingDomainUrl != "staging.panel-host.example") {
            "www.panel-host.example"
        } else {
            existingDomainUrl
        }

        if (clearFirst)
            editor.clear()

        // When domainUrl is null, this queues "", but putUrlDefaults then queues the SdkCore host
        // for the same key, and the later pending entry wins.
        editor.putDefaultString(serverDomainUrl, domainUrl ?: "")
        putUrlDefaults(editor, domainUrl)
        editor.putDefaultInt(revision, 0)
        editor.putDefaultBoolean(touchpointsHalfHourExpire, true)
        editor.putDefaultBoolean(touchpointsLIDExpire, true)
        editor.putDefaultInt(touchpointsCompleteHalfHourSurveysCount, 0)
        editor.putDefaultInt(touchpointsHalfHourMaxAge, 60 * 15)
        editor.putDefaultInt(touchpointsLIDMaxAge, 60 * 15)
        editor.putDefaultInt(touchpointsSleepMode, 1)
        editor.putDefaultString(surveyDefaultLocale, "en")
        editor.commit()
    }

    override val urlForSettingsRequest: String?
        get() = PassiveSettings.getString("urlGetSettings")

    override val settingsRevision: Int
        get() = getInteger(revision)

    override fun postSettingsChangedEvent(keysAffected: Set<String>) {
        for (observer in getObservers()) {
            observer.onSettingsChanged(keysAffected)
        }
    }

    /**
     * Uses putString, so the URLs for serverGroupId replace stored values instead of only filling
     * gaps.
     */
    public fun updateUrls(serverGroupId: String) {
        val urls = buildUrls(serverGroupId)

        val editor = SettingsBatchEditor(persistentStore)
        urls.forEach {
            editor.putString(it.first, it.second)
            RMLog.logV("set ${it.first} = ${it.second}")
        }

        editor.commit()
    }

    const val serverDomainUrl = "serverDomainUrl"
    const val urlGetSurveyDefinition = "urlGetSurveyDefinition"
    const val urlGetSurveyImage = "urlGetSurveyImage"
    const val remoteDiaryRestartUrl = "remoteDiaryRestartUrl"
    const val revision = "revision"
    const val touchpointsHalfHourExpire = "touchpointsHalfHourExpire"
    const val touchpointsLIDExpire = "touchpointsLIDExpire"
    const val touchpointsHalfHourMaxAge = "touchpointsHalfHourMaxAge"
    const val touchpointsLIDMaxAge = "touchpointsLIDMaxAge"
    const val touchpointsSleepMode = "touchpointsSleepMode"
    const val touchpointsPanelCompleteUrl = "touchpointsPanelCompleteUrl"
    const val touchpointsCompleteHalfHourSurveysCount = "touchpointsCompleteHalfHourSurveysCount"
    const val surveyDefaultLocale = "defaultSurveyLocale"

    /**
     * Builds survey-related URLs based on server group's name.
     */
    private fun buildUrls(serverGroup: String): List<Pair<String, String>> {
        // Returns five pairs: serverDomainUrl set to the group itself plus four endpoints, with
        // one set for the exact staging host name and another for every other group.
        val urls = ArrayList<Pair<String, String>>(5)

        urls.add(Pair(serverDomainUrl, serverGroup))

        if (serverGroup == "staging.panel-host.example") {
            urls.add(Pair(urlGetSurveyDefinition, "https://staging.panel-host.example/api/client/survey/Default.ashx"))
            urls.add(Pair(urlGetSurveyImage, "https://assets.staging-zone.example/Static/survey/touchpoints/usa/images/"))
            urls.add(Pair(remoteDiaryRestartUrl, "https://staging.panel-host.example/api/SurveyDiary/v1/Restart"))
            urls.add(Pair(touchpointsPanelCompleteUrl, "https://api.staging-zone.example/v1/survey-complete"))
        } else {
            urls.add(Pair(urlGetSurveyDefinition, "https://www.panel-host.example/api/client/survey/Default.ashx"))
            urls.add(Pair(urlGetSurveyImage, "https://assets.live-zone.example/Static/survey/touchpoints/usa/images/"))
            urls.add(Pair(remoteDiaryRestartUrl, "https://www.panel-host.example/api/SurveyDiary/v1/Restart"))
            urls.add(Pair(touchpointsPanelCompleteUrl, "https://api.vendor-api.example/v1/survey-complete"))
        }

        return urls
    }
}
