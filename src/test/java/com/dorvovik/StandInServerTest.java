/*
 * Runs the app under Robolectric against a stub server started on a copy of its data, and checks
 * what crosses the wire: an answer packet with a media file, the login that moves the app from the
 * start section to main, and the binary packets the server sends with it. Setup launches the app
 * and waits for the start section. It then installs a UI factory that only records object ids in
 * shown, and a plugin that collects the packets of binaryPacketArrived hooks. The tests read those
 * two lists and the server's received packets and store.
 */
package com.dorvovik;

import static com.dorvovik.TestApp.loginAnswer;
import static com.dorvovik.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvovik.content.DisplayableObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.net.MediaAnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.ui.AndroidUIFactory;
import com.dorvovik.ui.UserInterface;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app against the stand-in server of stubs/: start section, packets as sent, login, binary packets. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

	@Rule
	public TestApp app = new TestApp();

	File data;
	ReactorController controller;
	final List<String> shown = new ArrayList<String>();
	final List<BinaryPacket> binaries = new ArrayList<BinaryPacket>();

	@Before
	public void launch() throws Exception {
		// A per-test copy, so the last test can edit sections/main.json without changing the data
		// other tests read.
		data = app.copyServerData();
		// Port 0 takes a free port; the server address property is set here, so this must run
		// before launch.
		app.startServer(data, 0);
		app.launch(null);
		controller = app.controller;
		waitFor(() -> controller.hasSection());
		assertEquals("start", controller.getCurrentSection().getId());
		// Installed once the start section exists, so objects of later sections go through it; it
		// records the id and returns null instead of building a screen.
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

	@Test
	public void answerPacketArrivesAsSent() throws Exception {
		File recording = app.newFile("a.3gp");
		Files.write(recording.toPath(), new byte[] {1, 2, 3});
		// A composite answer with a choice sub-answer of 4 and a media sub-answer that points at
		// the three-byte file with its duration.
		AnswerPacket answer = new AnswerPacket("start", "q1", new ReactorPacket[] {
				new AnswerPacket(AnswerPacket.TYPE_CHOICE, "start", "q1.country", 4),
				new MediaAnswerPacket(AnswerPacket.TYPE_MEDIA, "start", "q1.audio", recording.getPath(), "0:03")});
		controller.getCurrentSection().sendPacket(answer);
		waitFor(() -> app.server.getReceivedPackets().size() == 1);
		// The server's copy is compared with the packet's own JSON as text, so field order must
		// match too.
		assertEquals(answer.toJson().toString(), app.server.getReceivedPackets().get(0).toString());
		File[] stored = new File(app.server.getStoreDir(), "files").listFiles();
		// stored[0] is read as the upload, so the store's files folder must hold just that one
		// file.
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(stored[0].toPath()));
	}

	/** What the server sends after a login: binary packets reach the plugins, then the new section shows and its resources load. */
	@Test
	public void binaryPacketsAndTheNextSectionArrive() throws Exception {
		ReactorSection start = controller.getCurrentSection();
		// Sets a 15000 ms timeout on the start section; the end of the test idles the main looper
		// for 20 seconds and checks that shown is still unchanged.
		start.invokeTarget("__load __starttimeout(start_login,no_connection,15000)");
		controller.sendPacket(loginAnswer("anna@example.com", "demo1234"));
		waitFor(() -> controller.getCurrentSection() != start);
		assertEquals("main", controller.getCurrentSection().getId());
		// Only survey_list went through the factory, so main showed exactly one object.
		assertEquals(List.of("survey_list"), shown);
		assertEquals("gtmlsr-panel-profile", binaries.get(0).getBinaryType());
		assertTrue(controller.getCurrentSection().getBitmapImage("__globalres(demo,logo.png)") != null);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
		assertEquals(List.of("survey_list"), shown);
	}

	/** A resource the server lacks is left out; its section shows with the rest of its resources. */
	@Test
	public void aSectionShowsWithoutTheResourceTheServerLacks() throws Exception {
		File main = new File(data, "sections/main.json");
		// Puts an extra resource first in main's resource list by editing the copied JSON text;
		// the server has nothing to send for it.
		Files.writeString(main.toPath(), Files.readString(main.toPath()).replace("\"resources\": [", "\"resources\": [\"__ls(main,none.png)\", "));
		controller.sendPacket(loginAnswer("anna@example.com", "demo1234"));
		waitFor(() -> controller.getCurrentSection().getId().equals("main"));
		// The missing resource is skipped, yet the logo of the same section still loads.
		assertNull(controller.getResource("__ls(main,none.png)"));
		assertTrue(controller.getCurrentSection().getBitmapImage("__globalres(demo,logo.png)") != null);
	}
}
