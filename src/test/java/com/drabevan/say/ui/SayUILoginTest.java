/*
 * Exercises the login screen with real views and a local server. launch starts the server, opens
 * the activity and waits until the login object is shown. Each test then fills the form through
 * login and follows navigation by the object id of the current view controller. The packets the
 * server received show what the form sent. Other tests cover refusals made before sending, a login
 * tried while the server is down, the links, the notification center list and activity results
 * routed back to the model that started them.
 */
package com.drabevan.say.ui;

import static com.dorvovik.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvovik.ActivityResultListener;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.TestApp;
import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.say.ui.adapters.SayUINotificationCenterAdapter;
import com.drabevan.say.ui.controllers.SayUILoginViewController;
import com.drabevan.say.ui.controllers.SayUINotificationCenterViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The login through the real login screen, against the stand-in server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class SayUILoginTest {

	@Rule
	public TestApp app = new TestApp();

	/**
	 * Kept so the server can be restarted on the same port the app already points at.
	 */
	int port;
	Re4ctorActivity activity;
	ReactorController controller;

	@Before
	public void launch() throws Exception {
		port = app.startServer();
		activity = app.launch(null).get();
		controller = app.controller;
		// Launch works asynchronously, so the test polls until the login object is shown.
		waitFor(() -> "login".equals(shownObjectId()));
		assertTrue(app.screen() instanceof SayUILoginViewController);
		assertEquals("Log in", ((TextView) activity.findViewById(R.id.login_btn)).getText().toString());
		assertEquals("E-mail", ((EditText) activity.findViewById(R.id.username)).getHint().toString());
	}

	/**
	 * Returns null while no screen is shown yet, so waitFor can poll from the very start.
	 */
	String shownObjectId() {
		return controller.uiController.getCurrentViewController() == null ? null
				: controller.uiController.getCurrentViewController().getObject().objectId;
	}

	/** Types into the login form, picks the country at countryIndex (-1: none) and taps Login. */
	void login(String user, String password, int countryIndex) {
		((EditText) activity.findViewById(R.id.username)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		// −1 leaves the spinner untouched, to test a login with no country.
		if (countryIndex >= 0) {
			// The country spinner is the first child of the first row of the country table.
			ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.table_country_select)).getChildAt(0);
			((Spinner) row.getChildAt(0)).setSelection(countryIndex);
			// Idling lets the spinner's selection reach the form before the click reads it.
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.findViewById(R.id.login_btn).performClick();
	}

	void back() {
		// Back is sent as a key event to the activity, the way the hardware key arrives.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void goodLoginSendsTheFormAndShowsTheMainSection() throws Exception {
		// Surrounding spaces and capitals in the e-mail must be removed before sending.
		login(" Anna@Example.COM ", "demo1234", 1);
		waitFor(() -> "survey_list".equals(shownObjectId()));
		assertEquals("main", controller.getCurrentSection().getId());

		// Index 0: the login is the first packet the server got.
		JSONObject packet = app.server.getReceivedPackets().get(0);
		assertEquals("login", packet.getString("id"));
		assertEquals("anna@example.com", packet.getJSONArray("answers").getJSONObject(0).getString("value"));
		assertEquals("demo1234", packet.getJSONArray("answers").getJSONObject(1).getString("value"));
		assertEquals(activity.getPackageName(), packet.getJSONArray("answers").getJSONObject(2).getString("value"));
		JSONObject country = packet.getJSONArray("answers").getJSONObject(3);
		assertEquals("login.country_choice", country.getString("id"));
		// Spinner index 1 is sent as the number 44.
		assertEquals(44, country.getInt("number"));
	}

	@Test
	public void wrongPasswordShowsTheServersErrorTarget() throws Exception {
		login("anna@example.com", "wrong", 0);
		waitFor(() -> "login_failed".equals(shownObjectId()));
		// A refused login leaves the app in the start section.
		assertEquals("start", controller.getCurrentSection().getId());
	}

	@Test
	public void invalidEmailOrNoCountryIsRefusedBeforeSending() throws Exception {
		login("anna@example.com", "demo1234", -1);
		// No waitFor here: the refusal shows synchronously on the click.
		assertEquals("terms_privacy_policy_no_country", shownObjectId());
		back();
		assertEquals("login", shownObjectId());

		login("anna", "demo1234", 0);
		assertEquals("terms_privacy_policy_not_email", shownObjectId());
		// The short sleep gives a send time to reach the server before checking that nothing
		// arrived.
		Thread.sleep(200);
		assertTrue(app.server.getReceivedPackets().isEmpty());
	}

	@Test
	public void offlineLoginTimesOutThenConnectsOnDemand() throws Exception {
		app.server.stop();
		login("anna@example.com", "demo1234", 0);
		// While the connection attempt fails the login screen stays, until the main looper clock
		// moves on.
		waitFor(() -> !controller.isConnectedOrConnecting());
		assertEquals("login", shownObjectId());
		// Advancing the looper clock by 15 s lets the timeout fire and show no_connection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals("no_connection", shownObjectId());

		back();
		// Restarting on the same port, and showing that nothing connects until the next login asks
		// for a connection.
		app.startServer(TestApp.SERVER_DATA, port);
		assertFalse(controller.isConnectedOrConnecting());
		login("anna@example.com", "demo1234", 0);
		waitFor(() -> "survey_list".equals(shownObjectId()));
		assertEquals("anna@example.com", app.server.getReceivedPackets().get(0).getJSONArray("answers").getJSONObject(0).getString("value"));
	}

	@Test
	public void linksInvokeTheirTargets() throws Exception {
		// Each link invokes its target; back returns to login before the next click.
		activity.findViewById(R.id.forgot_pwd).performClick();
		assertEquals("forgot_password", shownObjectId());
		back();
		activity.findViewById(R.id.panel_faq).performClick();
		assertEquals("faq", shownObjectId());
		back();
		activity.findViewById(R.id.panel_terms_and_conditions).performClick();
		assertEquals("privacy_policy", shownObjectId());
	}

	@Test
	public void notificationCenterListsTheStoredNotificationsNewestFirst() throws Exception {
		login("anna@example.com", "demo1234", 0);
		waitFor(() -> "survey_list".equals(shownObjectId()));
		// Stored before the center opens, so the first count includes it.
		LumiCompassLibNotificationList.getInstance().storeLocationNotificationData("Survey A is waiting", "a");
		controller.getCurrentSection().invokeTarget("notification_center");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.screen() instanceof SayUINotificationCenterViewController);
		ListView list = activity.findViewById(R.id.notification_center_list);
		assertEquals(1, list.getAdapter().getCount());

		// Added while the center is shown, and the list must refresh without reopening.
		LumiCompassLibNotificationList.getInstance().storeLocationNotificationData("Survey B is waiting", "b");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: B, stored last, is at position 0.
		assertEquals("Survey B is waiting", ((JSONObject) list.getAdapter().getItem(0)).getString("itemDescription"));
		// the adapter keeps its own copy of a list it is given
		List<JSONObject> given = new ArrayList<JSONObject>();
		((SayUINotificationCenterAdapter) list.getAdapter()).updateItemList(given);
		// The list passed in is changed after the update, and the count stays 0.
		given.add(new JSONObject());
		assertEquals(0, list.getAdapter().getCount());

		// one arriving while the archived tab is shown leaves that tab's items: the header only
		activity.findViewById(R.id.top_title_bar_archived).performClick();
		LumiCompassLibNotificationList.getInstance().storeLocationNotificationData("Survey C is waiting", "c");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void activityResultReachesTheModelThatAsked() throws Exception {
		SayUIInterface model = app.screen().getModel();
		int[] result = {0};
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// The listener records the result code it is given, so the asserts can see which call
		// reached it.
		model.startActivityWithListener(intent, (request, code, data) -> result[0] = code);
		// receiveResult matches the intent started above and routes RESULT_OK to that listener.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, result[0]);

		// saved with the activity's state and restored: joined again to the screen shown
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The view controller goes through Java serialization and back, as with saved activity
		// state.
		new ObjectOutputStream(bytes).writeObject(controller.uiController.getCurrentViewController());
		ActivityResultListener restored = (ActivityResultListener) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// handlePostDeserialize joins the restored copy to the live screen, so a result given to
		// it reaches the live model's listener.
		restored.handlePostDeserialize(controller.uiController.getCurrentViewController());
		// The request code returned by startActivityWithListener is the one the restored object
		// has to route.
		int request = model.startActivityWithListener(intent, (r, code, data) -> result[0] = code);
		restored.onActivityResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, result[0]);
	}
}
