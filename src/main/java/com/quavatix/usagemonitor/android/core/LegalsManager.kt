/*
 * Manages the local copies of four legal documents and tracks whether the user has accepted the
 * terms and privacy policy. For each document, the URL configured in PassiveSettings is compared
 * with the last downloaded URL in LegalDocumentSettings. The document is fetched only when the two
 * differ, and it is written through LegalFilesStore. For terms and privacy, the file's hash and
 * version are also recorded. The downloaded URLs are then compared with accepted URLs in
 * DiagnosticSettings to grade a change's severity, which drives the acceptance checks. Observers
 * are notified when acceptance is recorded or a refresh changes either hash.
 */
package com.quavatix.usagemonitor.android.core

import android.net.Uri
import com.quavatix.usagemonitor.android.dgp.DiagnosticCollector
import com.quavatix.usagemonitor.android.files.LegalFilesStore
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalServiceController
import com.quavatix.usagemonitor.android.network.ClientInfoRequest
import com.quavatix.usagemonitor.android.settings.DiagnosticSettings
import com.quavatix.usagemonitor.android.settings.LegalDocumentSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.LicenceParser
import com.quavatix.usagemonitor.android.utils.RMLog
import com.quavatix.usagemonitor.android.utils.Sha256Hasher
import com.quavatix.usagemonitor.android.utils.VirtualClock

/**
 * This class is used to manage the download and acceptance of legal documents (terms of use, privacy policy,
 * licence and FAQ).
 */
internal object LegalsManager {
    private val observers = mutableListOf<LegalsObserver>()

    /**
     * None means no comparable change, Minor and Major come from the downloaded URL's
     * revision_type query parameter, and Standard covers any other URL change.
     * requiresReAcceptance reacts to Standard and Major, while hasAcceptedLegals reacts only to
     * Major.
     */
    enum class ChangeSeverity { None, Minor, Standard, Major }

    /**
     * Observe legals changes.
     * @param observer The observer to add.
     * @see LegalsObserver
     */
    @Synchronized
    fun addObserver(observer: LegalsObserver) {
        observers.add(observer)
    }

    /**
     * Remove a previously added legals change observer.
     * @param observer The observer to remove.
     * @see LegalsObserver
     */
    @Synchronized
    fun removeObserver(observer: LegalsObserver) {
        observers.remove(observer)
    }

    /**
     * Download any legals (terms, privacy, licence or faq) which have changed from the previously downloaded version.
     * @return True if the download succeeded, or false if not.
     */
    fun downloadLegals() =
        downloadTerms() &&
                downloadPrivacyPolicy() &&
                downloadLicence() &&
                downloadFaq()

    /**
     * Checks if the user is required to accept the legals (again).
     * @return True if the user must accept the legals, or false if not.
     */
    fun requiresReAcceptance(): Boolean {
        // When statusHandler is null, the answer rests only on the stored acceptance time, where
        // zero or less means nothing has been accepted yet. Otherwise it rests only on the change
        // severities.
        if (isLegalsNotAccepted()) {
            if (DiagnosticSettings.getLong("acceptedTermsVirtualTime") <= 0L) return true
        } else {
            val termsChange = getTermsChange()
            val policyChange = getPrivacyPolicyChange()
            if (termsChange == ChangeSeverity.Major || policyChange == ChangeSeverity.Major) return true
            // Standard counts here but not in hasAcceptedLegals, so after a Standard change both
            // methods return true. None and Minor fall through to false.
            if (termsChange == ChangeSeverity.Standard || policyChange == ChangeSeverity.Standard) return true
        }
        return false
    }

    /**
     * Accept the latest version of the terms and privacy policy.
     */
    fun acceptLegals() {
        // The whole method does nothing when statusHandler is set: no time is stored and nobody is
        // notified.
        if (isLegalsNotAccepted()) {
            val editor = DiagnosticSettings.getEditor()
            val time = VirtualClock.getCurrentVirtualTime()
            // Terms and privacy receive the same virtual timestamp. Their accepted URL, hash and
            // version keys are cleared rather than set.
            editor.set("acceptedTermsVirtualTime", time)
            editor.remove("acceptedTermsUrl")
            editor.remove("acceptedTermsHash")
            editor.remove("acceptedTermsVersion")
            editor.set("acceptedPrivacyVirtualTime", time)
            editor.remove("acceptedPrivacyPolicyUrl")
            editor.remove("acceptedPrivacyHash")
            editor.remove("acceptedPrivacyVersion")
            // Committed before the reset and the notifications, so anything they trigger reads the
            // new acceptance values.
            editor.commit()
            DiagnosticCollector.reset()
            notifyObservers()
            notifyLocalService()
        }
    }

    /**
     * Checks if the user has accepted all legals.
     * @return True if the user has accepted the legals, or false if not.
     */
    fun hasAcceptedLegals(): Boolean {
        if (isLegalsNotAccepted()) {
            // Mirrors requiresReAcceptance with the result inverted for the not-accepted branch.
            if (DiagnosticSettings.getLong("acceptedTermsVirtualTime") <= 0L) return false
        } else {
            val termsChange = getTermsChange()
            val policyChange = getPrivacyPolicyChange()
            // Only a Major change on either document counts as not accepted. Minor and Standard
            // still return true here.
            if (termsChange == ChangeSeverity.Major || policyChange == ChangeSeverity.Major) return false
        }
        return true
    }

    /**
     * Re-download any legals (terms, privacy, licence or faq) which have changed from the previously downloaded
     * version. If any of the legals have changed then observers are notified.
     */
    fun refreshLegals() {
        // Hashes are snapshotted so that a content change can be detected after the download. The
        // boolean from downloadLegals is ignored, and a failed fetch leaves the hashes unchanged,
        // so it triggers no notification.
        val termsHash = LegalDocumentSettings.getString("downloadedTermsHash")
        val policyHash = LegalDocumentSettings.getString("downloadedPrivacyHash")
        downloadLegals()
        val termsHashAfter = LegalDocumentSettings.getString("downloadedTermsHash")
        val policyHashAfter = LegalDocumentSettings.getString("downloadedPrivacyHash")
        if (termsHash != termsHashAfter || policyHash != policyHashAfter) notifyObservers()
    }

    /**
     * True exactly when SdkCore.statusHandler is null.
     */
    private fun isLegalsNotAccepted() = SdkCore.statusHandler == null

    private fun downloadTerms(): Boolean {
        val downloadedUrl = LegalDocumentSettings.getString("downloadedTermsUrl")
        val url = PassiveSettings.getString("termsUrl")
        // Also true when nothing had to be fetched. In that case the hash and version are
        // recomputed from the existing file, and the write is skipped if readFile returns null.
        val success = downloadIfChanged(url, downloadedUrl, "terms.html")
        if (success) {
            val content = LegalFilesStore.readFile("terms.html")
            if (content != null) {
                val editor = LegalDocumentSettings.getEditor()
                // A null URL is stored as an empty string. On later calls downloadIfChanged
                // returns early for a null or empty configured URL anyway.
                editor.set("downloadedTermsUrl", url ?: "")
                editor.set("downloadedTermsHash", Sha256Hasher.hash(content) ?: "")
                editor.set("downloadedTermsVersion", LicenceParser.getLicenceDocumentVersion(content))
                editor.commit()
            }
        }
        return success
    }

    private fun downloadPrivacyPolicy(): Boolean {
        val downloadedUrl = LegalDocumentSettings.getString("downloadedPrivacyPolicyUrl")
        val url = PassiveSettings.getString("privacyPolicyUrl")
        val success = downloadIfChanged(url, downloadedUrl, "privacy.html")
        if (success) {
            val content = LegalFilesStore.readFile("privacy.html")
            if (content != null) {
                val editor = LegalDocumentSettings.getEditor()
                editor.set("downloadedPrivacyPolicyUrl", url ?: "")
                editor.set("downloadedPrivacyHash", Sha256Hasher.hash(content) ?: "")
                editor.set("downloadedPrivacyVersion", LicenceParser.getLicenceDocumentVersion(content))
                editor.commit()
            }
        }
        return success
    }

    /**
     * Licence and FAQ record only their URL, with no hash or version, so they never affect change
     * detection or acceptance.
     */
    private fun downloadLicence(): Boolean {
        val downloadedUrl = LegalDocumentSettings.getString("downloadedLicenceUrl")
        val url = PassiveSettings.getString("licenceUrl")
        val success = downloadIfChanged(url, downloadedUrl, "licence.html")
        if (success) {
            val editor = LegalDocumentSettings.getEditor()
            editor.set("downloadedLicenceUrl", url ?: "")
            editor.commit()
        }
        return success
    }

    private fun downloadFaq(): Boolean {
        val downloadedUrl = LegalDocumentSettings.getString("downloadedFaqUrl")
        val url = PassiveSettings.getString("faqUrl")
        val success = downloadIfChanged(url, downloadedUrl, "faq.html")
        if (success) {
            val editor = LegalDocumentSettings.getEditor()
            editor.set("downloadedFaqUrl", url ?: "")
            editor.commit()
        }
        return success
    }

    private fun downloadIfChanged(url: String?, downloadedUrl: String?, filename: String): Boolean {
        // A missing URL or an unchanged URL counts as success with no network call. New content
        // published at the same URL is therefore not fetched again.
        if (url.isNullOrEmpty() || url == downloadedUrl) return true
        RMLog.logV("Downloading $filename from $url")
        val success: Boolean
        val result = ClientInfoRequest(url).run()
        val rawResponse = result.rawResponse
        // Both the success flag and a non-null body are required. On failure the old file and the
        // stored URL stay as they were, so the next call retries.
        if (result.successful && rawResponse != null) {
            success = true
            LegalFilesStore.writeFile(filename, rawResponse)
        } else {
            success = false
            RMLog.logE("Failed to download $filename from $url")
        }
        return success
    }

    private fun getTermsChange() =
        getChangeSeverity(LegalDocumentSettings.getString("downloadedTermsUrl"),
            DiagnosticSettings.getString("acceptedTermsUrl"))

    private fun getPrivacyPolicyChange() =
        getChangeSeverity(LegalDocumentSettings.getString("downloadedPrivacyPolicyUrl"),
            DiagnosticSettings.getString("acceptedPrivacyPolicyUrl"))

    private fun getChangeSeverity(downloadedUrl: String?, acceptedUrl: String?): ChangeSeverity {
        // Equal URLs give None. For example, an accepted URL that differs from a downloaded URL
        // carrying revision_type=minor yields Minor, unless the next check applies.
        if (downloadedUrl.isNullOrEmpty() || downloadedUrl == acceptedUrl) return ChangeSeverity.None
        // No prior accepted URL, or the pauseMonitoringOnLegalsUrlChange flag, makes any URL
        // change Major regardless of revision_type.
        if (acceptedUrl.isNullOrEmpty() || PassiveSettings.getBoolean("pauseMonitoringOnLegalsUrlChange")) {
            return ChangeSeverity.Major
        }
        // An absent parameter (null) or any value other than minor or major falls through to
        // Standard.
        when (Uri.parse(downloadedUrl).getQueryParameter("revision_type")) {
            "minor" -> return ChangeSeverity.Minor
            "major" -> return ChangeSeverity.Major
        }
        return ChangeSeverity.Standard
    }

    private fun notifyLocalService() {
        // Uses the application context, because callers such as acceptLegals supply no Context.
        LocalServiceController.sendNotification(
            ContextProvider.getApplicationContext(),
            "registration")
    }

    @Synchronized
    private fun notifyObservers() {
        // Callbacks run on the caller's thread while holding the object lock, so a slow observer
        // delays addObserver and removeObserver on other threads.
        for (observer in observers) observer.onLegalsChanged()
    }
}
