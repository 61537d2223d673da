/*
 * Keeps two in-memory maps of per-language strings, each backed by a file in AppStringsFileStore:
 * OTA strings from the URL in PassiveSettings, and translations for the device locale.
 * Initialisation loads the files already cached. refreshStrings downloads translations, then
 * fetches the OTA file only when its URL differs from the last one loaded. Each download is
 * written to its file and then read back through loadStringsFile, and the maps are replaced under
 * the object's lock.
 */
package com.quavatix.usagemonitor.android.strings

import android.text.TextUtils
import com.quavatix.usagemonitor.android.core.SdkCore
import com.quavatix.usagemonitor.android.files.AppStringsFileStore
import com.quavatix.usagemonitor.android.network.SimpleGetRequest
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.RMLog
import org.json.JSONException
import java.util.Locale

object AppStringsManager {

    /**
     * Language key to strings from the OTA file; reset to empty when the configured URL becomes
     * blank.
     */
    private var otaStrings = HashMap<String, AppStrings>()
    private var translationStrings = HashMap<String, AppStrings>()

    // Set once a translation has been downloaded; refreshStrings then skips downloading
    // translations again.
    private var translationsDownloaded = false

    /**
     * Runs on first access to the object and reads the files synchronously; a missing or invalid
     * file leaves the matching map empty.
     */
    init {
        translationStrings = loadStringsFile(AppStringsFileStore.getLanguageFileName(getLocaleTag()))
        // If unable to load the translation for the full locale, load the language-only translations.
        if (translationStrings.isEmpty()) {
            translationStrings = loadStringsFile(AppStringsFileStore.getLanguageFileName(getLanguageCode()))
        }
        otaStrings = loadStringsFile(AppStringsFileStore.getDefaultFileName())
    }

    /**
     * Builds a tag such as "en-US" from language "en" and country "US"; with no country it returns
     * just "en".
     */
    private fun getLocaleTag(): String {
        var country = Locale.getDefault().country
        var language = Locale.getDefault().language ?: ""
        if (country != null && country.isNotEmpty()) {
            language = "$language-$country"
        }
        return language
    }

    private fun getLanguageCode(): String {
        return Locale.getDefault().language ?: ""
    }

    // This is a blocking operation, so it must be run in the background.
    fun refreshStrings(): Boolean {
        // Once a translation download has succeeded, later calls only check the OTA URL.
        if (!translationsDownloaded) {
            ensureLoaded()
        }

        return checkForUpdatesBlocking()
    }

    /**
     * Downloads translations on a new thread; unlike refreshStrings it never checks the OTA URL,
     * and its result is dropped.
     */
    fun refreshInBackground() {
        Thread { ensureLoaded() }.start()
    }

    private fun checkForUpdatesBlocking(): Boolean {
        val url = PassiveSettings.getString("appStringsUrl")

        val internalSettings = InternalSettings
        val lastLoaded = internalSettings.getString("lastAppStringsUrlLoaded")
        // TextUtils.equals treats two nulls as equal, so an unset URL with nothing recorded
        // returns true without touching the file.
        if (TextUtils.equals(url, lastLoaded)) {
            RMLog.logV("AppStringsManager.checkForUpdatesBlocking: no OTA settings to download")
            return true
        }

        val fileName = AppStringsFileStore.getDefaultFileName()
        if (url == null || url.isEmpty()) {
            RMLog.logV("AppStringsManager.checkForUpdatesBlocking: blank URL; removing old OTA strings file")
            AppStringsFileStore.deleteAppStrings(fileName)

            synchronized(this) {
                otaStrings = HashMap()
            }

            var editor = internalSettings.getEditor()
            // Recording an empty string lets a later empty URL match and skip this branch; a null
            // URL does not match it, so the deletion repeats.
            editor.set("lastAppStringsUrlLoaded", "")
            editor.commit()

            return true
        } else {

            // If the old URL didn't match, then download the new file. The URL is only recorded
            // as loaded when the download succeeded.
            var success = downloadStringsFile(url, fileName)
            if (success) {
                var editor = internalSettings.getEditor()
                editor.set("lastAppStringsUrlLoaded", url)
                editor.commit()

                synchronized(this) {
                    otaStrings = loadStringsFile(fileName)
                }

                return true
            } else {
                return false
            }
        }

    }

    /**
     * Returns true without downloading while SdkCore.isEnabled() is true. Otherwise it tries the
     * full locale tag and falls back to the bare language code only if that fails.
     */
    fun ensureLoaded(): Boolean {
        if (SdkCore.isEnabled()) {
            return true
        }

        if (!downloadTranslation(getLocaleTag())) {
            return downloadTranslation(getLanguageCode())
        } else {
            return true
        }
    }

    /**
     * Returns the request's success flag. A successful response with a null body still returns
     * true but saves nothing, so any earlier file stays in place.
     */
    private fun downloadStringsFile(url: String, filename: String): Boolean {
        RMLog.logV("AppStringsManager: downloading from ${url}")
        var request = SimpleGetRequest(url)
        var response = request.run()
        if (response.successful) {
            RMLog.logV("AppStringsManager: download from ${url} succeeded")
            var json = response.rawResponse
            if (json != null) {
                AppStringsFileStore.saveStrings(filename, json)
            }
            return true
        } else {
            RMLog.logE("AppStringsManager: download from ${url} failed")
            return false
        }
    }

    private fun downloadTranslation(languageCode: String): Boolean {
        val filename = AppStringsFileStore.getLanguageFileName(languageCode)
        val url = "https://api.translations.example/v1/translation-manager/os/1/translations/$languageCode/"

        if (downloadStringsFile(url, filename)) {
            synchronized(this) {
                translationStrings = loadStringsFile(filename)
            }
            // Set outside the lock; refreshStrings reads it to skip further translation downloads.
            translationsDownloaded = true
            return true
        } else {
            return false
        }
    }

    /**
     * Returns an empty map when the file is absent, its header fails validation, or reading it
     * throws JSONException or ClassCastException.
     */
    private fun loadStringsFile(filename: String): HashMap<String, AppStrings> {

        var strings = HashMap<String, AppStrings>()
        if (AppStringsFileStore.hasStrings(filename)) {
            try {
                RMLog.logV("AppStringsManager: loading JSON file $filename")
                var json = AppStringsFileStore.readStringsJson(filename)
                if (AppStringJsonParser.validateJsonHeader(json)) {
                    strings = AppStringJsonParser.parseJson(json)
                } else {
                    RMLog.logE("AppStringsManage: invalid JSON header")
                }
            } catch (ex: JSONException) {
                RMLog.logE("AppStringsManager: exception loading JSON: ${ex.message}")
            } catch (ex: ClassCastException) {
                RMLog.logE("AppStringsManager: exception loading JSON: ${ex.message}")
            }
        }
        return strings
    }

}
