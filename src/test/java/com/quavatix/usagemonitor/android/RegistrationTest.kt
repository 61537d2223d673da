/*
 * Robolectric tests of registration and of what follows it, run against the local HTTP server that
 * SdkTestSupport starts. A successful registration is expected to store the client and panelist
 * details, sync the SDK's virtual clock to the server's, download the legal documents, strings and
 * accessibility rules, subscribe to in-app messaging and announce success with a local broadcast.
 * The failing cases collect their own local broadcasts, registering the receiver before the call
 * so no broadcast is missed, and then check the extras. The last test uses a bare JDK HttpServer,
 * because the shared test server always sends a body.
 */
package com.quavatix.usagemonitor.android

import android.app.Application
import com.quavatix.usagemonitor.android.SdkTestSupport.context
import com.quavatix.usagemonitor.android.SdkTestSupport.localBroadcasts
import com.quavatix.usagemonitor.android.SdkTestSupport.register
import com.quavatix.usagemonitor.android.SdkTestSupport.server
import com.quavatix.usagemonitor.android.SdkTestSupport.waitFor
import com.quavatix.usagemonitor.android.core.LegalsManager
import com.quavatix.usagemonitor.android.files.AccessibilityRulesFileStore
import com.quavatix.usagemonitor.android.files.AppStringsFileStore
import com.quavatix.usagemonitor.android.files.InAppMessageFileStore
import com.quavatix.usagemonitor.android.files.LegalFilesStore
import com.quavatix.usagemonitor.android.network.SimpleGetRequest
import com.quavatix.usagemonitor.android.settings.DiagnosticSettings
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.LegalDocumentSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.utils.VirtualClock
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RegistrationTest {

    @Before
    fun startProcess() = SdkTestSupport.startProcess()

    @After
    fun deactivate() = UMSDK.deactivateSDK()

    @Test
    fun registersWithTheServerAndSetsUpTheClient() {
        // The server's clock runs an hour (3_600_000 ms) ahead, so the later check can tell a
        // synced virtual clock from the device clock; 5_000 ms of slack covers the time the test
        // takes.
        server.setClockOffsetMillis(3_600_000)
        // The receiver is registered before registering, since deliveries are posted to the main
        // looper only for receivers already present.
        val succeeded = localBroadcasts("ACTION_REGISTRATION_SUCCEEDED")

        register("panelist@example.com", "panel-pass-1")

        // A client id handed out by the server starts with ck-.
        assertTrue(PassiveSettings.getString("clientId")!!.startsWith("ck-"))
        assertEquals("Pat Panelist", PassiveSettings.getString("displayName"))
        assertEquals("100001", PassiveSettings.getString("panelistId"))
        assertEquals("panelist@example.com", PassiveSettings.getString("userEmailAddress"))
        // settings, with the server's URLs
        assertEquals(server.baseUrl + "/api/iam/status", PassiveSettings.getString("inAppMessagingStatusUrl"))
        assertEquals(3, PassiveSettings.getInteger("revision"))
        // clock synced to the server's, an hour ahead
        assertTrue(abs(VirtualClock.getCurrentVirtualTime() - System.currentTimeMillis() - 3_600_000) < 5_000)
        // legal documents and their versions
        assertTrue(LegalFilesStore.readFile("faq.html")!!.contains("privacy mode"))
        // Document versions are stored as strings.
        assertEquals("3", LegalDocumentSettings.getString("downloadedTermsVersion"))
        assertEquals("2", LegalDocumentSettings.getString("downloadedPrivacyVersion"))
        assertTrue(AppStringsFileStore.readStringsJson("strings.json").has("strings"))
        assertTrue(AccessibilityRulesFileStore.readRulesString()!!.contains("Autostart detect"))
        // subscribed to in-app messaging
        assertTrue(InternalSettings.getString("inAppMessageSubscribeKey")!!.startsWith("sub-"))
        // Only the presence of the TOTP secret is checked, not its value.
        assertFalse(InternalSettings.getString("totpSec").isNullOrEmpty())
        // the local service announces the registration
        waitFor("the registration broadcast") { succeeded.isNotEmpty() }
    }

    @Test
    fun startAcknowledgesMessagesAndDetectsTheAddress() {
        register("panelist@example.com", "panel-pass-1")
        val clientKey = PassiveSettings.getString("clientId")
        // A saved message with id 42 and no sentDeliveredStatus flag, so onAppStart has something
        // to acknowledge.
        InAppMessageFileStore.saveInAppMessages(JSONArray().put(JSONObject().put("messageId", 42).put("title", "Welcome")))

        // Confirms that the Robolectric process counts as the main process before onAppStart runs.
        assertTrue(UMSDK.isMainProcess())
        UMSDK.onAppStart("Panel", SdkTestSupport.TestNotificationProvider())

        // The server records statuses as kind:messageId:clientKey, so this proves a delivered
        // status was sent for message 42 under this client.
        waitFor("the delivered status") { server.messageStatuses.contains("delivered:42:$clientKey") }
        waitFor("the message marked as delivered") {
            InAppMessageFileStore.loadInAppMessages().optJSONObject(0)?.optBoolean("sentDeliveredStatus") == true
        }
        // The requests come from loopback, so the detected external IPv4 address is 127.0.0.1.
        waitFor("the external address") { InternalSettings.getString("ipV4AddressExternal") == "127.0.0.1" }
    }

    @Test
    fun wrongPasswordBroadcastsBadCredentials() {
        val failed = localBroadcasts("ACTION_REGISTRATION_FAILED")

        // UMSDK.register is called directly, because SdkTestSupport.register would wait for a
        // registration service command.
        UMSDK.register("panelist@example.com", "not-the-password")

        waitFor("the failure broadcast") { failed.isNotEmpty() }
        // -1 is only getIntExtra's default, so a missing extra fails the check instead of passing
        // as 0.
        assertEquals(0, failed[0].getIntExtra("EXTRA_REGISTRATION_FAILURE_REASON", -1))
    }

    @Test
    fun ambiguousClientAsksWhichDevice() {
        val select = localBroadcasts("ACTION_SELECT_CLIENT_IDENTIFIER")

        // This login has more than one device on the server, so the SDK asks which one through a
        // broadcast that lists their identifiers.
        UMSDK.register("devices@example.com", "devices-pass-3")

        waitFor("the selection broadcast") { select.isNotEmpty() }
        assertEquals("Which device is this:", select[0].getStringExtra("EXTRA_SCREEN_TITLE"))
        assertArrayEquals(arrayOf("+44 7700 900123", "Kitchen tablet"), select[0].getStringArrayExtra("EXTRA_CLIENT_IDENTIFIER_VALUES"))
    }

    @Test
    fun acceptingTheLegalsRecordsTheTime() {
        register("panelist@example.com", "panel-pass-1")
        // Registration alone does not count as acceptance.
        assertFalse(LegalsManager.hasAcceptedLegals())

        LegalsManager.acceptLegals()

        // One acceptLegals call records both times from the virtual clock, so they are equal and
        // within 5 s of now.
        val accepted = DiagnosticSettings.getLong("acceptedTermsVirtualTime")
        assertTrue(abs(VirtualClock.getCurrentVirtualTime() - accepted) < 5_000)
        assertEquals(accepted, DiagnosticSettings.getLong("acceptedPrivacyVirtualTime"))
        assertTrue(LegalsManager.hasAcceptedLegals())
        assertFalse(LegalsManager.requiresReAcceptance())
    }

    @Test
    fun errorWithoutBodyComesBackAsItsStatus() {
        // A server that answers 401 with no body (the stand-in server always sends one).
        val bare = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // A length of -1 in sendResponseHeaders means no body, so the client gets a 401 with
        // nothing to read.
        bare.createContext("/") { it.sendResponseHeaders(401, -1); it.close() }
        bare.start()
        try {
            // Port 0 above let the OS pick a free port, which is read back from the server's
            // address.
            val response = SimpleGetRequest("http://127.0.0.1:${bare.address.port}/api/settings").run()
            assertEquals(401, response.httpStatusCode)
            // With no body, the raw response stays null and only the status is reported.
            assertNull(response.rawResponse)
        } finally {
            // stop(0) shuts the server down at once, without waiting for open exchanges.
            bare.stop(0)
        }
    }
}
