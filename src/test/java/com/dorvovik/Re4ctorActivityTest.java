/*
 * Robolectric tests of the launching activity. They check that setup starts the app and registers
 * each plugin named in the configuration with the shared controller, and that back on the splash
 * finishes the activity. They also check that an activity result reaches a listener given with the
 * started intent, and that a launch which cannot reach the server is tried again by the next
 * launch. The TestApp rule supplies the app and a local server.
 */
package com.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.ui.controller.Re4ctorViewController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Re4ctorActivityTest {

	@Rule
	public TestApp app = new TestApp();

	@Test
	public void launchStartsEngineAndPluginsOfSettings() throws Exception {
		Re4ctorActivity activity = Robolectric.buildActivity(Re4ctorActivity.class).setup().get();
		// This local variable hides the rule field of the same name.
		Re4ctorApplication app = (Re4ctorApplication) RuntimeEnvironment.getApplication();
		assertSame(app, Re4ctorApplication.currentApp);
		assertTrue(app.isRe4ctorRunning());
		ReactorController controller = ReactorController.reactorController;
		assertSame(activity, controller.rootActivity);
		assertTrue(app.getRe4ctorConfig().getPluginClassNames().size() > 0);
		// Each configured class name must resolve to a registered plugin bound to this controller;
		// Class.forName throws for an unknown name, failing the test.
		for (String name : app.getRe4ctorConfig().getPluginClassNames()) {
			Re4ctorPlugin plugin = controller.getRegisteredPlugin(Class.forName(name));
			assertNotNull(name, plugin);
			assertSame(controller, plugin.reactorController);
		}
	}

	@Test
	public void backOnSplashFinishes() {
		Re4ctorActivity activity = Robolectric.buildActivity(Re4ctorActivity.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Static, so the listener instances can set it and the test can read it; it keeps its value
	 * between tests.
	 */
	static int resultCode;

	static class Listener implements ActivityResultListener {
		public void onActivityResult(int requestCode, int code, Intent data) {
			resultCode = code;
		}

		public void handlePostDeserialize(Re4ctorViewController current) {
		}
	}

	@Test
	public void activityResultReachesItsListener() {
		Re4ctorActivity activity = Robolectric.buildActivity(Re4ctorActivity.class).setup().get();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		activity.startActivityWithListener(new Intent(Intent.ACTION_PICK), new Listener());
		activity.startActivityWithListener(intent, new Listener());
		// receiveResult answers the second started intent with RESULT_OK.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, resultCode);
	}

	@Test
	public void startThatCannotConnectIsTriedAgainByTheNextActivity() throws Exception {
		// The server is started to take a port and then stopped, so the first launch cannot
		// connect and leaves started false. A server on the same port then lets the next launch
		// load a section.
		int port = app.startServer();
		app.server.stop();
		app.launch(null);
		TestApp.waitFor(() -> !Re4ctorApplication.currentApp.started);
		app.startServer(TestApp.SERVER_DATA, port);
		app.launch(null);
		TestApp.waitFor(() -> app.controller.hasSection());
	}
}
