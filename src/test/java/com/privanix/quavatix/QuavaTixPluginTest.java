/*
 * Robolectric tests run the app activity together with the usage-monitoring SDK against a local
 * server, checking what follows login and reset. launch starts the server, points the app at it
 * through a system property and waits for the start section. stop destroys any service a test
 * left, deactivates the SDK and stops the server, because UMSDK and the settings objects are
 * process-wide. login sends the credentials as an answer packet, waits for the SDK to start its
 * registration command, and then runs LocalService with that intent. tap turns a posted
 * notification back into an activity launch through its saved content intent.
 */
package com.privanix.quavatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.StorageManager;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.stubserver.Re4ctorStubServer;
import com.quavatix.usagemonitor.android.SdkTestSupport;
import com.quavatix.usagemonitor.android.UMSDK;
import com.quavatix.usagemonitor.android.core.LegalsManager;
import com.quavatix.usagemonitor.android.localservice.LocalService;
import com.quavatix.usagemonitor.android.localservice.LocalServiceController;
import com.quavatix.usagemonitor.android.settings.InternalSettings;
import com.quavatix.usagemonitor.android.settings.PassiveSettings;
import com.quavatix.usagemonitor.android.settings.UMSettingsEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.TreeSet;

/** The app with the SDK, at both stand-in servers: login, registration, service, status notifications. */
@RunWith(RobolectricTestRunner.class)
public class QuavaTixPluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Re4ctorStubServer server;
	ReactorController controller;
	ServiceController<LocalService> service;

	@Before
	public void launch() throws Exception {
		server = new Re4ctorStubServer(new File("stubs/re4ctor-server"), tmp.newFolder());
		// start(0) returns the port it bound, and the app reads the server address from this
		// property.
		System.setProperty("re4ctor.server_address", "http://127.0.0.1:" + server.start(0));
		// setup takes the activity through create, start and resume. The controller is read from
		// its static field afterwards.
		Robolectric.buildActivity(Re4ctorActivity.class).setup();
		controller = ReactorController.reactorController;
		SdkTestSupport.INSTANCE.waitFor("the start section", () -> controller.hasSection());
	}

	@After
	public void stop() {
		// Tests that destroy the service themselves set this field to null, so the service is not
		// destroyed twice.
		if (service != null) {
			service.destroy();
		}
		// Deactivating here keeps one test's SDK activation from carrying into the next.
		UMSDK.deactivateSDK();
		System.clearProperty("re4ctor.server_address");
		server.stop();
	}

	/** Logs in at the stand-in server and runs the service as Android would once the SDK has registered. */
	void login() {
		controller.sendPacket(new AnswerPacket("start", "login", new AnswerPacket[] {
				new AnswerPacket("start", "login.userid", "anna@example.com"), new AnswerPacket("start", "login.password", "demo1234")}));
		Intent[] started = new Intent[1];
		SdkTestSupport.INSTANCE.waitFor("the SDK's registration", () -> {
			// Each poll drains every queued service start and keeps the last one that carries the
			// registration command. Other starts are dropped.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				if ("registration".equals(i.getStringExtra(LocalServiceController.EXTRA_COMMAND))) {
					started[0] = i;
				}
			}
			return started[0] != null;
		});
		// The service is built from that exact intent: create, then onStartCommand with flags 0
		// and start id 1.
		service = Robolectric.buildService(LocalService.class, started[0]).create().startCommand(0, 1);
	}

	@Test
	public void afterLoginThePanelistIsRegisteredAndTheServiceRunsWithTheAppsNotification() throws Exception {
		assertTrue(UMSDK.isSDKActivated());

		login();

		assertTrue(UMSDK.isUserRegistered());
		// The stored email differs from the login id sent above, so it is not simply the id that
		// was typed.
		assertEquals("panelist@example.com", PassiveSettings.INSTANCE.getString("userEmailAddress"));
		// The foreground notification uses id 1.
		assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
		Notification running = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("QuavaTix service", running.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(android.R.drawable.ic_menu_info_details, running.getSmallIcon().getResId());
		// the texts of the sections that arrived are kept for notifications posted without a section
		StorageManager texts = new StorageManager("rm_notification_settings");
		texts.loadPersistentProperties();
		assertEquals("QuavaTix service", texts.getPersistentProperty("reality-mine-service-notification-title"));
	}

	@Test
	public void aMissingPermissionShowsItsNotificationAndTappingItOpensItsScreen() throws Exception {
		login();
		service.destroy();
		// Set to null so the @After method does not destroy it again.
		service = null;
		// nothing in the app accepts the SDK's legals or ends its onboarding: done here as a caller of the SDK would
		LegalsManager.INSTANCE.acceptLegals();
		UMSettingsEditor editor = InternalSettings.INSTANCE.getEditor();
		editor.set("onboardingComplete", true);
		editor.commit();
		// usage access is off until the panelist grants it
		Context app = RuntimeEnvironment.getApplication();
		// MODE_DEFAULT leaves usage access ungranted.
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
		QuavaTixManager.getInstance().onStartApp();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TreeSet<Integer> shown = new TreeSet<Integer>();
		// Ids 1 to 9 are scanned after onStartApp. Only 5 to 9 are posted, and the taps below
		// exercise each of them.
		for (int id = 1; id <= 9; id++) {
			if (shadowOf(notifications).getNotification(id) != null) {
				shown.add(id);
			}
		}
		assertEquals("[5, 6, 7, 8, 9]", shown.toString());

		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(tap(notifications, 5).get()).getNextStartedActivity().getAction());
		ActivityController<Re4ctorActivity> launched = tap(notifications, 6);
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(launched.get()).getNextStartedActivity().getAction());
		launched.pause().resume(); // back from the settings: nothing opens again
		assertNull(shadowOf(launched.get()).getNextStartedActivity());
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(tap(notifications, 7).get()).getLastRequestedPermission().requestedPermissions[0]);
		// Cleared so that the next started service found is the one tap 8 caused.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		tap(notifications, 8);
		assertEquals("start", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra(LocalServiceController.EXTRA_COMMAND));
		// Tap 9 opens a dialog. Its positive button, followed by an idle main looper, records the
		// installed-apps grant.
		tap(notifications, 9);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(InternalSettings.INSTANCE.getBoolean("onboardingReportInstalledAppsPermissionGranted"));
	}

	@Test
	public void resetDeactivatesTheSdk() {
		// The reset hook is fired with an empty parameter map.
		controller.getHookManager().throwHook("compassResetApplication", new HashMap<String, Object>());

		assertFalse(UMSDK.isSDKActivated());
	}

	/** Taps the notification: Android launches the app with its intent. */
	static ActivityController<Re4ctorActivity> tap(NotificationManager manager, int id) {
		// The content intent is a PendingIntent, and its saved Intent is what the launch uses.
		Intent intent = shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
		return Robolectric.buildActivity(Re4ctorActivity.class, intent).setup();
	}
}
