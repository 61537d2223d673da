package com.dorvovik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvovik.content.DisplayableObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.net.MediaAnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.stubserver.Re4ctorStubServer;
import com.dorvovik.ui.AndroidUIFactory;
import com.dorvovik.ui.UserInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The app against the stand-in server of stubs/: start section, packets as sent, login, binary packets. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Re4ctorStubServer server;
	ReactorController controller;
	final List<String> shown = new ArrayList<String>();
	final List<BinaryPacket> binaries = new ArrayList<BinaryPacket>();

	@Before
	public void launch() throws Exception {
		server = new Re4ctorStubServer(new File("stubs/re4ctor-server"), tmp.newFolder("store"));
		System.setProperty("re4ctor.server_address", "http://127.0.0.1:" + server.start(0));
		Robolectric.buildActivity(Re4ctorActivity.class).setup();
		controller = ReactorController.reactorController;
		waitFor(() -> controller.hasSection());
		assertEquals("start", controller.getCurrentSection().getId());
		controller.setUIFactory(new AndroidUIFactory() {
			public UserInterface createUserInterface(DisplayableObject object, ReactorSection section) {
				shown.add(object.objectId);
				return null;
			}
		});
		controller.registerPlugin(new Re4ctorPlugin() {
			public void initPlugin(Re4ctorApplication application) {
			}

			public void handleHook(String hookId, Map<String, Object> params) {
				if (hookId.equals("binaryPacketArrived")) {
					binaries.add((BinaryPacket) params.get("packet"));
				}
			}
		});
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

	static AnswerPacket login(String user, String password) {
		return new AnswerPacket("start", "login", new AnswerPacket[] {
				new AnswerPacket("start", "login.userid", user), new AnswerPacket("start", "login.password", password)});
	}

	@Test
	public void answerPacketArrivesAsSent() throws Exception {
		File recording = tmp.newFile("a.3gp");
		Files.write(recording.toPath(), new byte[] {1, 2, 3});
		AnswerPacket answer = new AnswerPacket("start", "q1", new ReactorPacket[] {
				new AnswerPacket(AnswerPacket.TYPE_CHOICE, "start", "q1.country", 4),
				new MediaAnswerPacket(AnswerPacket.TYPE_MEDIA, "start", "q1.audio", recording.getPath(), "0:03")});
		controller.getCurrentSection().sendPacket(answer);
		waitFor(() -> server.getReceivedPackets().size() == 1);
		assertEquals(answer.toJson().toString(), server.getReceivedPackets().get(0).toString());
		File[] stored = new File(server.getStoreDir(), "files").listFiles();
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(stored[0].toPath()));
	}

	@Test
	public void loginIsCheckedAndUserDataArrives() throws Exception {
		ReactorSection start = controller.getCurrentSection();
		start.invokeTarget("__load __starttimeout(start_login,no_connection,15000)");
		controller.sendPacket(login("anna@example.com", "wrong"));
		waitFor(() -> shown.contains("login_failed"));
		assertTrue(binaries.isEmpty());

		controller.sendPacket(login("anna@example.com", "demo1234"));
		waitFor(() -> controller.getCurrentSection() != start);
		assertEquals("main", controller.getCurrentSection().getId());
		assertEquals(List.of("login_failed", "survey_list"), shown);
		assertEquals("gtmlsr-panel-profile", binaries.get(0).getBinaryType());
		assertEquals("B-1001", new JSONObject(new String(binaries.get(0).getBinaryData(), "UTF-8")).getString("gpm_businessId"));
		assertTrue(controller.getCurrentSection().getBitmapImage("__globalres(demo,logo.png)") != null);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
		assertEquals(List.of("login_failed", "survey_list"), shown);
	}
}
