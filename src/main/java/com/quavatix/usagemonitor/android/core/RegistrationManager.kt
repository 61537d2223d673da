/*
 * Registers the device against the configured registration URL. It sends either a provisioning ID
 * or an e-mail address and password, along with a freshly generated TOTP seed. startRegistration
 * moves all work onto a new thread, and results reach the app only through BroadcastNotifier codes
 * or a client-identifier selection request. On a successful login, every settings store and file
 * store is reset, then passive settings and legal documents are fetched for the new client. Only
 * if both succeed are the identity values stored and the follow-up steps run: time sync, string
 * and rule downloads, messaging subscription, service restarts and survey registration.
 */
package com.quavatix.usagemonitor.android.core

import android.content.Context
import com.quavatix.usagemonitor.android.accessibility.mainprocess.AccessibilityRulesManager
import com.quavatix.usagemonitor.android.inappmessaging.InAppMessagingApiHelper
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalServiceController
import com.quavatix.usagemonitor.android.network.PanelistInfo
import com.quavatix.usagemonitor.android.network.RegistrationRequest
import com.quavatix.usagemonitor.android.settings.DiagnosticSettings
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.LegalDocumentSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.UserSettings
import com.quavatix.usagemonitor.android.strings.AppStringsManager
import com.quavatix.usagemonitor.android.surveys.SurveyManager
import com.quavatix.usagemonitor.android.utils.BroadcastNotifier
import com.quavatix.usagemonitor.android.utils.RMLog
import com.quavatix.usagemonitor.android.utils.TotpGenerator
import com.quavatix.usagemonitor.android.utils.VirtualClock
import com.quavatix.usagemonitor.android.files.LegalFilesStore
import com.quavatix.usagemonitor.android.files.LightMonitorFileStore
import com.quavatix.usagemonitor.android.vpn.ContentSearchKeywordsDownloader
import com.quavatix.usagemonitor.android.vpn.VpnConfigurationManager

/**
 * This class is used to manage the process of registering the device. The registration is performed on a
 * background thread; failures and client identifier selection are reported through [BroadcastNotifier].
 * The device is registered either with a provisioning ID or with an e-mail address and password.
 * Call [startRegistration] to start the registration process.
 * @see RegistrationRequest
 */
internal class RegistrationManager {
    /**
     * Assigned in callRegistrationApi on the registration thread before storeRegistrationSettings
     * reads it. Each attempt gets a new seed, which is later encoded and saved by
     * InternalSettings.
     */
    private lateinit var secret: ByteArray
    /**
     * Whether this is null selects the RegistrationRequest form: null means the e-mail address and
     * password are sent instead.
     */
    private val provId: String?
    private val emailAddress: String?
    private val password: String?
    private val clientIdentifier: String?

    /**
     * Create a new registration manager.
     * @param provId The provisioning ID, or null if none was specified.
     * @param emailAddress The e-mail address, or null if none was specified.
     * @param password The password associated with the e-mail address.
     * @param clientIdentifier The client identifier, or null if none was specified.
     */
    constructor(provId: String?, emailAddress: String?, password: String?, clientIdentifier: String?) {
        this.provId = provId
        this.emailAddress = emailAddress
        this.password = password
        this.clientIdentifier = clientIdentifier
    }

    /**
     * Start registering the device on a background thread.
     */
    fun startRegistration() {
        // Returns immediately. The caller learns the outcome only from broadcasts.
        Thread { performRegistration() }.start()
    }

    private fun performRegistration() {
        val registrationUrl = PassiveSettings.getString("urlRegistration")
        // A missing registration URL is reported with code 1, the same code as a network error.
        if (registrationUrl == null) {
            handleRegistrationFailure()
            return
        }
        RMLog.logV("Registration sequence: calling registration API")
        val panelistInfo = callRegistrationApi(registrationUrl)
        RMLog.logV("Registration sequence: register API returned ${panelistInfo.status}")
        when (panelistInfo.status) {
            PanelistInfo.LoginStatus.SUCCESSFUL -> {
                val clientId = panelistInfo.clientKey
                val displayName = panelistInfo.displayName
                val panelistId = panelistInfo.panelistId
                RMLog.logV("Registration sequence: resetting passive settings")
                // The resets and the file deletions below happen before the new settings are
                // fetched. If a later step fails, the device is left with defaults and empty
                // stores.
                PassiveSettings.resetToDefaults()
                InternalSettings.resetToDefaults()
                DiagnosticSettings.resetToDefaults()
                LegalDocumentSettings.resetToDefaults()
                UserSettings.resetToDefaults()
                RMLog.logV("Registration sequence: deleting all files")
                DeviceEnvironment.filesDgp.clearAll()
                LightMonitorFileStore.clearAll()
                RMLog.logV("Registration sequence: calling get settings (passive) API")
                // Uses the client key from the login response. The legal download below then reads
                // its URLs from these freshly fetched passive settings.
                var success = PassiveSettings.updateBlocking(clientId)
                RMLog.logV("Registration sequence: get settings API (passive) returned $success")
                if (success) {
                    RMLog.logV("Registration sequence: downloading HTML files")
                    // Together with the earlier LegalDocumentSettings reset, this leaves no stored
                    // downloaded URLs. downloadLegals therefore fetches every document whose URL
                    // is non-empty.
                    LegalFilesStore.clearAll()
                    success = LegalsManager.downloadLegals()
                }
                if (success) {
                    storeRegistrationSettings(registrationUrl, clientId, displayName, panelistId)
                } else {
                    // Failure of either the settings fetch or a legal download is reported as code
                    // 1.
                    handleRegistrationFailure()
                }
            }
            // Failure codes are 0 for invalid credentials, 1 for network or local failure, 2 for
            // an invalid response, and 3 for unknown or any other status.
            PanelistInfo.LoginStatus.INVALID_CREDENTIALS ->
                BroadcastNotifier.sendRegistrationFailed(0)
            PanelistInfo.LoginStatus.INVALID_RESPONSE ->
                BroadcastNotifier.sendRegistrationFailed(2)
            PanelistInfo.LoginStatus.AMBIGUOUS_CLIENT -> {
                val clientIdentifierScreenTitle =
                    panelistInfo.clientIdentifierScreenTitle.let {
                        // Normalises the title to end with a colon. For example, "Choose client"
                        // becomes "Choose client:", while "Client:" is unchanged.
                        if (it.endsWith(":")) it else "$it:"
                    }
                BroadcastNotifier.sendSelectClientIdentifier(
                    clientIdentifierScreenTitle,
                    panelistInfo.clientIdentifierValues.toTypedArray()
                )
            }
            PanelistInfo.LoginStatus.NETWORK_ERROR ->
                BroadcastNotifier.sendRegistrationFailed(1)
            PanelistInfo.LoginStatus.UNKNOWN_ERROR ->
                BroadcastNotifier.sendRegistrationFailed(3)
            else -> BroadcastNotifier.sendRegistrationFailed(3)
        }
    }

    private fun callRegistrationApi(registrationUrl: String): PanelistInfo {
        RMLog.logV("Registration sequence: calling registration API")
        // Prepare registration API request
        secret = TotpGenerator.generateRandomSeed()

        //  Note that if provId is null we are registering using an e-mail address
        return if (provId == null) {
            // E-mail form. Its arguments come straight from the constructor and are not checked
            // here.
            RegistrationRequest(registrationUrl,
                emailAddress, password, clientIdentifier, secret,
                RegistrationRequest.ClientType.PASSIVEMETER).run()
        } else {
            RegistrationRequest(registrationUrl, provId,
                clientIdentifier,
                secret, RegistrationRequest.ClientType.PASSIVEMETER).run()
        }
    }

    private fun storeRegistrationSettings(registrationUrl: String, clientId: String?, displayName: String?, panelistId: String?) {
        RMLog.logV("Registration sequence: storing registration settings")
        // Store registration settings
        val editor = PassiveSettings.getEditor()
        // Only non-null values are written. Absent ones keep the defaults restored during
        // performRegistration.
        if (emailAddress != null) editor.set("userEmailAddress", emailAddress)
        if (provId != null) editor.set("provId", provId)
        if (displayName != null) editor.set("displayName", displayName)
        if (panelistId != null) editor.set("panelistId", panelistId)
        if (clientId != null) editor.set("clientId", clientId)
        editor.commit()

        // Perform time synchronization
        RMLog.logV("Registration sequence: performing time sync")
        // The results of this step and of the download steps that follow are not checked. The
        // sequence always continues to the end.
        VirtualClock.performTimeSync()

        // Download strings
        RMLog.logV("Registration sequence: downloading app strings")
        AppStringsManager.refreshStrings()

        // Refresh accessibility rules
        RMLog.logV("Registration sequence: downloading accessibility rules")
        AccessibilityRulesManager.checkForRulesUpdates()

        // Download content search keywords
        RMLog.logV("Registration sequence: downloading content search keywords")
        ContentSearchKeywordsDownloader.download()

        // Subscribe to in-app messaging
        val secretString = InternalSettings.encodeAndSaveTotpSecret(secret)
        if (clientId != null && secretString != null) {
            RMLog.logV("Registration sequence: subscribing to in-app messaging")
            InAppMessagingApiHelper.subscribe(clientId, secretString)
        }

        // Restart VPN
        RMLog.logV("Registration sequence: re-starting VPN and local service")
        VpnConfigurationManager.restart(false, false)

        // Restart the local service
        val context: Context = ContextProvider.getApplicationContext()
        // Takes the application context from ContextProvider, because this runs on the background
        // thread with no Context passed in.
        LocalServiceController.sendCommand(context,
            "registration",
            "registration")

        // Register for surveys
        RMLog.logV("Registration sequence: starting survey registration")
        SurveyManager.getInstance().register()
        RMLog.logV("Registration sequence: survey registration complete")
    }

    private fun handleRegistrationFailure() {
        // Used for every failure detected locally, so callers cannot distinguish it from a network
        // error.
        BroadcastNotifier.sendRegistrationFailed(1)
    }
}
