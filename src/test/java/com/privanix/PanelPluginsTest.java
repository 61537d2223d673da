/*
 * Robolectric tests run the app against a local server started on a per-test data folder. They
 * check panel-profile variables, single sign-on from launch intents, and the panel-home token flow
 * behind web items. Tests change what the server answers by rewriting files in that folder. They
 * change app state by firing hooks, chiefly binaryPacketArrived with a replacement profile or
 * samples packet. launch waits for a first section, login adds bare screens and signs in, and
 * openPanelHome triggers a web item and then polls for either a started activity or the error text
 * that errorShown reads back.
 */
package com.privanix;

import static com.dorvovik.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.dorvovik.Re4ctorActivity;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.TestApp;
import com.dorvovik.content.TextBox;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.survey.SurveyInstance;
import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.helpers.WebItemHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** GPM panel data and KWP single sign-on and panel-home tokens, with the app at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PanelPluginsTest {

	@Rule
	public TestApp app = new TestApp();

	File data;
	ActivityController<Re4ctorActivity> activity;
	ReactorController controller;

	@Before
	public void startServer() throws Exception {
		// The server reads this folder, so writing into it (panelhome.json, sections/main.json)
		// changes its answers for the current test only.
		data = app.copyServerData();
		app.startServer(data, 0);
	}

	void launch(Intent intent) throws InterruptedException {
		activity = app.launch(intent);
		controller = app.controller;
		// Tests must not act before the controller holds its first section.
		waitFor(() -> controller.hasSection());
	}

	/** Logs in with the user's password; the screens are bare ones that record what is shown. */
	ReactorSection login() throws InterruptedException {
		launch(null);
		app.bareScreens();
		return app.login();
	}

	@Test
	public void panelProfileFromServerIsSavedAndReadInExpressions() throws Exception {
		ReactorSection main = login();
		// readUTF reads a two-byte length prefix followed by modified UTF-8, so the profile file
		// must be in DataOutputStream.writeUTF form for this read to pass.
		DataInputStream in = new DataInputStream(new FileInputStream(new File(LumiCompassLibPlugin.createLCFolder(), "profile.json")));
		assertTrue(in.readUTF().contains("\"gpm_businessId\":\"B-1001\""));
		in.close();
		// Hooks answer in a map under "value". A variable the profile lacks gives "n/a" rather
		// than null.
		assertEquals("B-1001", app.hook("getGpmVar", "var", "gpm_businessId").get("value"));
		assertEquals("n/a", app.hook("getGpmVar", "var", "nosuchvar").get("value"));

		LumiCompassLibPlugin lc = (LumiCompassLibPlugin) controller.getRegisteredPlugin(LumiCompassLibPlugin.class);
		assertTrue(lc.getSurveyHandler().startSurvey("diary", main));
		SurveyInstance survey = (SurveyInstance) lc.getSurveyHandler().getCurrentSurveyInstance();
		// The variable name is accepted both quoted and bare.
		assertTrue(survey.evaluateAndOrExpression("gpmvar('gpm_panelistId') = 'P-2001' and gpmvar(gpm_businessId) = 'B-1001'"));

		// After the reset the profile values are gone, so lookups fall back to "n/a" and the same
		// survey expression turns false.
		app.hook("compassResetApplication");
		assertEquals("n/a", app.hook("getGpmVar", "var", "gpm_businessId").get("value"));
		assertFalse(survey.evaluateAndOrExpression("gpmvar('gpm_panelistId') = 'P-2001'"));
	}

	static final String SSO_LINK = "https%3A%2F%2Fsso.example%2Flogin%3Ftoken%3Dsso-anna-7f3c";

	@Test
	public void singleSignOnFromLaunchIntentLogsInOnTheLoginScreen() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN).putExtra("sso", SSO_LINK));
		waitFor(() -> "main".equals(controller.getCurrentSection().getId()));
		assertEquals("anna@example.com", LumiCompassLibPlugin.getUserId());
		// Once it has been used, the sso extra is cleared from the activity's intent, and no
		// kwp_sso_token is left in persistent storage.
		assertNull(activity.get().getIntent().getStringExtra("sso"));
		assertNull(Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty("kwp_sso_token"));
	}

	@Test
	public void singleSignOnOfANewIntentWhileTheLoginIsShown() throws Exception {
		launch(null);
		waitFor(() -> controller.getCurrentUI() != null && "login".equals(controller.getCurrentUI().getObject().objectId));
		// newIntent delivers the extra to the activity that is already showing the login. The
		// pause and resume cycle then runs the resume path that handles it.
		activity.newIntent(new Intent().putExtra("sso", SSO_LINK)).pause().resume();
		waitFor(() -> "main".equals(controller.getCurrentSection().getId()));
		assertEquals("anna@example.com", LumiCompassLibPlugin.getUserId());
	}

	/** Opens a panel-home web item as its card does; returns the URL opened, or null. */
	String openPanelHome(ReactorSection main) throws Exception {
		JSONObject item = new JSONObject().put("type", "webitem").put("id", "panelhome")
				.put("web_item_url", "https://panel.example.com/home?token=#PANEL_HOME_ACCESS_TOKEN#");
		// the token hook opens it
		assertEquals("", WebItemHelper.getWebItemTarget(main, item));
		// The array slot lets the polling lambda store the intent it finds. Each poll takes the
		// next started activity off the queue.
		Intent[] opened = new Intent[1];
		// Polling stops on either outcome, so a failed fetch returns null instead of waiting for
		// an activity that never starts.
		waitFor(() -> (opened[0] = shadowOf(activity.get()).getNextStartedActivity()) != null || app.shown.contains("panelhome_error"));
		return opened[0] == null ? null : opened[0].getDataString();
	}

	void setTokenLifetime(int seconds) throws Exception {
		// This rewrites the endpoint's settings file. The token lifetime set here decides whether
		// the app's cached token is reused.
		Files.writeString(new File(data, "panelhome.json").toPath(), "{\"api_key\": \"ph-demo-key\", \"token_lifetime_seconds\": " + seconds + "}");
	}

	@Test
	public void panelHomeTokenIsFetchedCachedAndRenewedBeforeExpiry() throws Exception {
		ReactorSection main = login();
		setTokenLifetime(30);
		// With 30 s of life the first token already has under 60 s left, so the second open
		// fetches a new one.
		String first = openPanelHome(main);
		// a token with less than 60 s left is fetched again
		String second = openPanelHome(main);
		setTokenLifetime(3600);
		// With 3600 s the third token stays cached, so the fourth open returns the same URL.
		String third = openPanelHome(main);
		assertEquals(third, openPanelHome(main));
		// Worked count: the first, second and third opens are distinct fetches and the fourth
		// reuses the third, which gives 3 issued tokens.
		assertEquals(3, app.server.getPanelHome().getIssuedTokens().size());
		for (String url : new String[] {first, second, third}) {
			// The token is the text after the URL prefix, and each one must be among those the
			// server issued.
			assertTrue(url, app.server.getPanelHome().getIssuedTokens().containsKey(url.substring("https://panel.example.com/home?token=".length())));
		}
		assertFalse(app.shown.contains("panelhome_error"));
	}

	String errorShown() {
		// Errors appear in the panelhome_error text box of the current section.
		return ((TextBox) controller.getCurrentSection().getObject("panelhome_error")).getText();
	}

	@Test
	public void panelHomeErrorsShowTheirCodes() throws Exception {
		ReactorSection main = login();
		// the endpoint refuses a panelist it does not know
		app.hook("binaryPacketArrived", "packet", new BinaryPacket("gtmlsr-panel-profile", "{\"gpm_businessId\":\"B-404\"}".getBytes("UTF-8")));
		// The endpoint does not know business id B-404, which gives code 1004.
		assertNull(openPanelHome(main));
		assertEquals("Panelist not found (Error: 1004)", errorShown());

		app.shown.clear();
		// An empty profile has no business id and gives 1001 instead.
		app.hook("binaryPacketArrived", "packet", new BinaryPacket("gtmlsr-panel-profile", "{}".getBytes("UTF-8")));
		assertNull(openPanelHome(main));
		assertEquals("User not found (Error: 1001)", errorShown());

		// the endpoint is down and answers 503 with no body
		app.shown.clear();
		Files.writeString(new File(data, "panelhome.json").toPath(), "{\"unavailable\": true}");
		// A valid profile is sent again, so the failure can come only from the endpoint.
		app.hook("binaryPacketArrived", "packet", new BinaryPacket("gtmlsr-panel-profile", "{\"gpm_businessId\":\"B-1001\"}".getBytes("UTF-8")));
		assertNull(openPanelHome(main));
		assertEquals("An exception occurred (Error: 1007)", errorShown());

		app.shown.clear();
		app.hook("binaryPacketArrived", "packet", new BinaryPacket("gtmlsr-panel-profile", "{\"gpm_businessId\":\"B-1001\"}".getBytes("UTF-8")));
		// With the server stopped the result is the same 1007, and no token was issued at any
		// point in this test.
		app.server.stop();
		assertNull(openPanelHome(main));
		assertEquals("An exception occurred (Error: 1007)", errorShown());
		assertTrue(app.server.getPanelHome().getIssuedTokens().isEmpty());

		// samples without company_variables
		app.shown.clear();
		// This packet type replaces the samples. Without company_variables the result is 1002,
		// distinct from the empty profile's 1001.
		app.hook("binaryPacketArrived", "packet", new BinaryPacket("respondent-samples", "{\"user_id\":\"anna@example.com\"}".getBytes("UTF-8")));
		assertNull(openPanelHome(main));
		assertEquals("User not found (Error: 1002)", errorShown());

		// a sample value goes into a web item's link as it is
		app.hook("binaryPacketArrived", "packet", new BinaryPacket("respondent-samples", "{\"web_item_url_parameter1\":\"P$1\\\\2\"}".getBytes("UTF-8")));
		assertEquals("__gotolink(https://shop.example.com/?p=P$1\\2)", WebItemHelper.getWebItemTarget(main, new JSONObject().put("web_item_url", "shop.example.com/?p=#web_item_url_parameter1#")));
	}

	@Test
	public void panelHomeErrorWithoutItsTemplateShowsNothing() throws Exception {
		Path mainJson = new File(data, "sections/main.json").toPath();
		// Renaming the template reference in main.json leaves the section without the
		// panelhome_error template.
		Files.writeString(mainJson, Files.readString(mainJson).replace("$lc_panelhome_error", "lc_other"));
		ReactorSection main = login();
		app.hook("binaryPacketArrived", "packet", new BinaryPacket("gtmlsr-panel-profile", "{}".getBytes("UTF-8")));
		// The hook is fired directly with the empty profile sent just above, so the fetch fails.
		app.hook("getPanelhomeAccessToken", "section", main);
		// The test waits until no ProgressBar is left and then drains the main looper, so any
		// posted error view would already be in place before the check.
		waitFor(() -> TestApp.find(activity.get().getWindow().getDecorView(), ProgressBar.class, p -> true) == null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.getCurrentSection().getObject("panelhome_error"));
	}
}
