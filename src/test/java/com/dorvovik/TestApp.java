package com.dorvovik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovik.content.DisplayableObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.stubserver.Re4ctorStubServer;
import com.dorvovik.ui.AndroidUIFactory;
import com.dorvovik.ui.UserInterface;
import com.dorvovik.ui.controller.Re4ctorViewController;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.SayUIRe4ctorViewController;
import com.drabevan.say.ui.controllers.SayUIViewController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The app at the stand-in server of stubs/, for the tests that run it as a whole: a test's
 * folder (a rule) that holds the server's store, the app started against the server, the login as
 * anna@example.com, and the steps the tests take on what the app shows. The server stops after
 * the test.
 */
public class TestApp extends TemporaryFolder {

	/** The stand-in server's data: sections, surveys and users. */
	public static final File SERVER_DATA = new File("stubs/re4ctor-server");

	public Re4ctorStubServer server;
	public ReactorController controller;
	/** The ids of the objects shown on bare screens. */
	public final List<String> shown = new ArrayList<String>();

	/** Starts the stand-in server on SERVER_DATA at a free port and points the app at it. */
	public int startServer() throws IOException {
		return startServer(SERVER_DATA, 0);
	}

	/** A copy of SERVER_DATA in this folder, which a test may change. */
	public File copyServerData() throws IOException {
		File data = newFolder("data");
		Path from = SERVER_DATA.toPath();
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
			if (!Files.isDirectory(p)) {
				Files.createDirectories(data.toPath().resolve(from.relativize(p)).getParent());
				Files.copy(p, data.toPath().resolve(from.relativize(p)));
			}
		}
		return data;
	}

	/** Starts the stand-in server on data, its store in this folder, at port (0: a free one), and points the app at it. */
	public int startServer(File data, int port) throws IOException {
		server = new Re4ctorStubServer(data, newFolder());
		port = server.start(port);
		System.setProperty("re4ctor.server_address", "http://127.0.0.1:" + port);
		return port;
	}

	@Override
	protected void after() {
		System.clearProperty("re4ctor.server_address");
		if (server != null) {
			server.stop();
		}
		super.after();
	}

	/** Starts the app's activity, with the intent or none. */
	public ActivityController<Re4ctorActivity> launch(Intent intent) {
		ActivityController<Re4ctorActivity> activity = Robolectric.buildActivity(Re4ctorActivity.class, intent).setup();
		controller = ReactorController.reactorController;
		return activity;
	}

	/** From now on every object shown gets a bare screen and its id is added to shown: the SayUI screens have their own tests. */
	public void bareScreens() {
		controller.setUIFactory(new AndroidUIFactory() {
			public UserInterface createUserInterface(DisplayableObject object, ReactorSection section) {
				shown.add(object.objectId);
				Re4ctorViewController screen = new Re4ctorViewController() {
					public View getView() {
						return new View(controller.rootActivity);
					}
				};
				screen.create(object, section, null);
				return screen;
			}
		});
	}

	/** Once the start section is there, logs in as anna@example.com with her password; gives the main section. */
	public ReactorSection login() throws InterruptedException {
		waitFor(() -> controller.hasSection());
		controller.sendPacket(loginAnswer("anna@example.com", "demo1234"));
		waitFor(() -> "main".equals(controller.getCurrentSection().getId()));
		return controller.getCurrentSection();
	}

	/** The answer the start section's login form sends. */
	public static AnswerPacket loginAnswer(String user, String password) {
		return new AnswerPacket("start", "login", new AnswerPacket[] {
				new AnswerPacket("start", "login.userid", user), new AnswerPacket("start", "login.password", password)});
	}

	/** Runs the main looper until the condition holds; fails after about 10 seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Throws the hook with the parameters given as key, value, key, value; gives the parameters as the plugins left them. */
	public Map<String, Object> hook(String name, Object... keysAndValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		controller.getHookManager().throwHook(name, params);
		return params;
	}

	/** The SayUI screen shown. */
	public SayUIViewController screen() {
		return ((SayUIRe4ctorViewController) controller.uiController.getCurrentViewController()).getSayUIViewController();
	}

	/** Taps Next on the SayUI screen shown and runs the main looper. */
	public void next() {
		shadowOf(Looper.getMainLooper()).idle();
		screen().findViewById(R.id.navigation_next_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the class under root, root first, that passes test; null if none does. */
	public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The sub-answer of the packet with the id, or null. */
	public static JSONObject subAnswer(JSONObject packet, String id) {
		JSONArray answers = packet.optJSONArray("answers");
		for (int i = 0; answers != null && i < answers.length(); i++) {
			if (id.equals(answers.optJSONObject(i).optString("id"))) {
				return answers.optJSONObject(i);
			}
		}
		return null;
	}
}
