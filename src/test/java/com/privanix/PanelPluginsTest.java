package com.privanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorvovik.Re4ctorActivity;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.TextBox;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.stubserver.Re4ctorStubServer;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.ui.AndroidUIFactory;
import com.dorvovik.ui.UserInterface;
import com.dorvovik.ui.controller.Re4ctorViewController;
import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.helpers.WebItemHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** GPM panel data and KWP single sign-on and panel-home tokens, with the app at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PanelPluginsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File data;
	Re4ctorStubServer server;
	ActivityController<Re4ctorActivity> activity;
	ReactorController controller;
	final List<String> shown = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// a copy of the server's data, which a test may change
		data = tmp.newFolder("data");
		Path from = Paths.get("stubs/re4ctor-server");
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
			if (!Files.isDirectory(p)) {
				Files.createDirectories(data.toPath().resolve(from.relativize(p)).getParent());
				Files.copy(p, data.toPath().resolve(from.relativize(p)));
			}
		}
		server = new Re4ctorStubServer(data, tmp.newFolder("store"));
		System.setProperty("re4ctor.server_address", "http://127.0.0.1:" + server.start(0));
	}

	void launch(Intent intent) throws InterruptedException {
		activity = Robolectric.buildActivity(Re4ctorActivity.class, intent).setup();
		controller = ReactorController.reactorController;
		waitFor(() -> controller.hasSection());
	}

	/** Logs in with the user's password; the screens are bare ones that record what is shown. */
	ReactorSection login() throws InterruptedException {
		launch(null);
		controller.setUIFactory(new AndroidUIFactory() {
			public UserInterface createUserInterface(DisplayableObject object, ReactorSection section) {
				shown.add(object.objectId);
				Re4ctorViewController vc = new Re4ctorViewController() {
					public View getView() {
						return new View(controller.rootActivity);
					}
				};
				vc.create(object, section, null);
				return vc;
			}
		});
		controller.sendPacket(new AnswerPacket("start", "login", new AnswerPacket[] {
				new AnswerPacket("start", "login.userid", "anna@example.com"), new AnswerPacket("start", "login.password", "demo1234")}));
		waitFor(() -> "main".equals(controller.getCurrentSection().getId()));
		return controller.getCurrentSection();
	}

	@After
	public void stop() {
		System.clearProperty("re4ctor.server_address");
		server.stop();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	Map<String, Object> hook(String name, Object... keysAndValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		controller.getHookManager().throwHook(name, params);
		return params;
	}

	@Test
	public void panelProfileFromServerIsSavedAndReadInExpressions() throws Exception {
		ReactorSection main = login();
		DataInputStream in = new DataInputStream(new FileInputStream(new File(LumiCompassLibPlugin.createLCFolder(), "profile.json")));
		assertTrue(in.readUTF().contains("\"gpm_businessId\":\"B-1001\""));
		in.close();
		assertEquals("B-1001", hook("getGpmVar", "var", "gpm_businessId").get("value"));
		assertEquals("n/a", hook("getGpmVar", "var", "nosuchvar").get("value"));

		LumiCompassLibPlugin lc = (LumiCompassLibPlugin) controller.getRegisteredPlugin(LumiCompassLibPlugin.class);
		assertTrue(lc.getSurveyHandler().startSurvey("diary", main));
		SurveyInstance survey = (SurveyInstance) lc.getSurveyHandler().getCurrentSurveyInstance();
		assertTrue(survey.evaluateAndOrExpression("gpmvar('gpm_panelistId') = 'P-2001' and gpmvar(gpm_businessId) = 'B-1001'"));

		hook("compassResetApplication");
		assertEquals("n/a", hook("getGpmVar", "var", "gpm_businessId").get("value"));
		assertFalse(survey.evaluateAndOrExpression("gpmvar('gpm_panelistId') = 'P-2001'"));
	}

	static final String SSO_LINK = "https%3A%2F%2Fsso.example%2Flogin%3Ftoken%3Dsso-anna-7f3c";

	@Test
	public void singleSignOnFromLaunchIntentLogsInOnTheLoginScreen() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN).putExtra("sso", SSO_LINK));
		waitFor(() -> "main".equals(controller.getCurrentSection().getId()));
		assertEquals("anna@example.com", LumiCompassLibPlugin.getUserId());
		assertNull(activity.get().getIntent().getStringExtra("sso"));
		assertNull(Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty("kwp_sso_token"));
	}

	@Test
	public void singleSignOnOfANewIntentWhileTheLoginIsShown() throws Exception {
		launch(null);
		waitFor(() -> controller.getCurrentUI() != null && "login".equals(controller.getCurrentUI().getObject().objectId));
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
		Intent[] opened = new Intent[1];
		waitFor(() -> (opened[0] = shadowOf(activity.get()).getNextStartedActivity()) != null || shown.contains("panelhome_error"));
		return opened[0] == null ? null : opened[0].getDataString();
	}

	void setTokenLifetime(int seconds) throws Exception {
		Files.writeString(new File(data, "panelhome.json").toPath(), "{\"api_key\": \"ph-demo-key\", \"token_lifetime_seconds\": " + seconds + "}");
	}

	@Test
	public void panelHomeTokenIsFetchedCachedAndRenewedBeforeExpiry() throws Exception {
		ReactorSection main = login();
		setTokenLifetime(30);
		String first = openPanelHome(main);
		// a token with less than 60 s left is fetched again
		String second = openPanelHome(main);
		setTokenLifetime(3600);
		String third = openPanelHome(main);
		assertEquals(third, openPanelHome(main));
		assertEquals(3, server.getPanelHome().getIssuedTokens().size());
		for (String url : new String[] {first, second, third}) {
			assertTrue(url, server.getPanelHome().getIssuedTokens().containsKey(url.substring("https://panel.example.com/home?token=".length())));
		}
		assertFalse(shown.contains("panelhome_error"));
	}

	String errorShown() {
		return ((TextBox) controller.getCurrentSection().getObject("panelhome_error")).getText();
	}

	@Test
	public void panelHomeErrorsShowTheirCodes() throws Exception {
		ReactorSection main = login();
		// the endpoint refuses a panelist it does not know
		hook("binaryPacketArrived", "packet", new BinaryPacket("gtmlsr-panel-profile", "{\"gpm_businessId\":\"B-404\"}".getBytes("UTF-8")));
		assertNull(openPanelHome(main));
		assertEquals("Panelist not found (Error: 1004)", errorShown());

		shown.clear();
		hook("binaryPacketArrived", "packet", new BinaryPacket("gtmlsr-panel-profile", "{}".getBytes("UTF-8")));
		assertNull(openPanelHome(main));
		assertEquals("User not found (Error: 1001)", errorShown());

		shown.clear();
		hook("binaryPacketArrived", "packet", new BinaryPacket("gtmlsr-panel-profile", "{\"gpm_businessId\":\"B-1001\"}".getBytes("UTF-8")));
		server.stop();
		assertNull(openPanelHome(main));
		assertEquals("An exception occurred (Error: 1007)", errorShown());
		assertTrue(server.getPanelHome().getIssuedTokens().isEmpty());
	}
}
