/*
 * Robolectric tests of the SDK's local service, its task scheduler, privacy mode, shared-mode
 * users and the headless account receiver. Each test begins with SdkTestSupport.startProcess,
 * which sets up the app's init provider and the test server, and ends with UMSDK.deactivateSDK.
 * Tests that need a registered panelist call startRegisteredSdk, which registers, accepts the
 * legal documents and calls onAppStart, in that order. Robolectric does not run started services
 * by itself, so runServiceCommand waits for the SDK to request a start with a given command and
 * then creates and starts the service itself.
 */
package com.quavatix.usagemonitor.android

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Looper
import com.quavatix.usagemonitor.android.SdkTestSupport.context
import com.quavatix.usagemonitor.android.SdkTestSupport.register
import com.quavatix.usagemonitor.android.SdkTestSupport.runServiceCommand
import com.quavatix.usagemonitor.android.SdkTestSupport.waitFor
import com.quavatix.usagemonitor.android.core.DeviceEnvironment
import com.quavatix.usagemonitor.android.core.LegalsManager
import com.quavatix.usagemonitor.android.core.PrivacyModeManager
import com.quavatix.usagemonitor.android.custom.HeadlessAppWrapper
import com.quavatix.usagemonitor.android.localservice.LocalService
import com.quavatix.usagemonitor.android.scheduler.TaskScheduler
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.UserSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalServiceTest {

    @Before
    fun startProcess() = SdkTestSupport.startProcess()

    @After
    fun deactivate() = UMSDK.deactivateSDK()

    /** Registered, legals accepted and started, as the app leaves the SDK after onboarding. */
    private fun startRegisteredSdk() {
        register("panelist@example.com", "panel-pass-1")
        LegalsManager.acceptLegals()
        UMSDK.onAppStart("Panel", SdkTestSupport.TestNotificationProvider())
    }

    @Test
    fun serviceRunsWithTheAppsNotification() {
        val provider = SdkTestSupport.TestNotificationProvider()
        UMSDK.onAppStart("Panel", provider)
        // The please-open-app notification is shown first, so the check below proves that starting
        // the service cancels it through the provider.
        provider.showPleaseOpenAppNotification(context)

        // Waits up to 20 s for the SDK to request the service with the start command, then runs it
        // as Android would.
        val service = runServiceCommand("start")

        assertTrue(LocalService.isRunning())
        assertFalse("openApp" in provider.shown)
        // The id 7 and this title are what TestNotificationProvider returns, so these checks prove
        // the service went to the foreground with the app's notification.
        assertEquals(7, shadowOf(service).lastForegroundNotificationId)
        assertEquals("Panel app is running", shadowOf(service).lastForegroundNotification.extras.getString("android.title"))
        assertTrue(TaskScheduler.isTaskScheduled(1))
    }

    @Test
    fun scheduledTaskUploadsADiagnosticsPackage() {
        startRegisteredSdk()
        // The server stores uploads in a folder under uploadDir named after the client id that
        // registration saved.
        val uploads = File(SdkTestSupport.uploadDir, PassiveSettings.getString("clientId")!!)

        TaskScheduler.runTask(1)

        // Both checks poll through waitFor for up to 20 s each: the server must hold a .pdgp file
        // and the local package queue must be empty.
        waitFor("the server to store the package") { uploads.listFiles()?.any { it.name.endsWith(".pdgp") } == true }
        waitFor("the sent package to be removed") { DeviceEnvironment.filesDgp.count() == 0 }
    }

    @Test
    fun privacyModeStartsAndEnds() {
        startRegisteredSdk()

        // 600_000 ms is ten minutes, so the stored end time must lie after the current time.
        PrivacyModeManager.startPrivacyMode(context, 600_000)

        assertTrue(InternalSettings.getLong("privacyModeEndTime") > System.currentTimeMillis())
        // Task 2 is checked only after the service has handled startPrivacyMode.
        runServiceCommand("startPrivacyMode")
        assertTrue(TaskScheduler.isTaskScheduled(2))

        // Running task 2 ends privacy mode early: the end time goes back to 0, the task is no
        // longer scheduled and the service is asked to run endPrivacyMode.
        TaskScheduler.runTask(2)

        assertEquals(0L, InternalSettings.getLong("privacyModeEndTime"))
        assertFalse(TaskScheduler.isTaskScheduled(2))
        // runServiceCommand fails the test if no endPrivacyMode start request arrives within 20 s.
        runServiceCommand("endPrivacyMode")
    }

    @Test
    fun sharedModeTakesTheFamilyFromTheSettings() {
        // Only registration is needed here, with no legals or onAppStart; this login's entry on
        // the server holds the shared-mode family.
        register("family@example.com", "family-pass-2")

        val users = UserSettings.getUsers(true, true)

        assertEquals(listOf("Alex", "Sam"), users.map { it.name })
        // Only the first user is marked as currently active.
        assertEquals(listOf(true, false), users.map { it.isCurrentlyActive })
    }

    @Test
    fun cancelledAlarmIsNoLongerScheduledBeforeAndroid8() {
        // Marks the SDK as activated by writing the internal setting directly, without
        // registering.
        InternalSettings.getEditor().apply { set("sdkActivated", true) }.commit()
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT 25 makes the scheduler see a version below 26, Android 8; the finally block puts
        // the real value back so later tests see the configured level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            TaskScheduler.scheduleTask(2, 600_000, false)
            assertTrue(TaskScheduler.isTaskScheduled(2))
            TaskScheduler.cancelTask(2)
            assertFalse(TaskScheduler.isTaskScheduled(2))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun headlessAccountsAreKeptOnceAcrossPolls() {
        val wrapper = HeadlessAppWrapper()
        wrapper.start(0)
        // The same two names are broadcast twice; each account must still appear once, in the
        // order sent.
        repeat(2) { context.sendBroadcast(Intent("UsageMonitorHeadless").putExtra("Names", arrayOf("pat@example.com", "sam@example.com"))) }
        // Runs the main looper so both broadcasts reach the wrapper's receiver before it stops.
        shadowOf(Looper.getMainLooper()).idle()
        wrapper.stop()

        assertEquals(listOf("pat@example.com", "sam@example.com"), wrapper.getAccounts().map { it.name })
    }
}
