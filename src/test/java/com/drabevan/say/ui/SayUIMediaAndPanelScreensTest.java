/*
 * Walks the media survey and the panel menus after a login in @Before. Screens are reached by
 * starting the survey through the plugin's survey handler or by invoking section targets. shown
 * idles the main looper before returning the current view controller, so every check sees the
 * screen after queued work. Camera and video answers are given by taking the next activity the
 * screen started for a result and replying to it through ShadowActivity. The survey's last packet
 * at the server then shows each answer.
 */
package com.drabevan.say.ui;

import static com.dorvovik.TestApp.subAnswer;
import static com.dorvovik.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.controllers.SayUIImageInputViewController;
import com.drabevan.say.ui.controllers.SayUIMultitypeBarcodeInputViewController;
import com.drabevan.say.ui.controllers.SayUIVideoInputViewController;
import com.drabevan.say.ui.controllers.SayUIVideoPlayerViewController;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelContactMenuViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelFaqItemViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelFaqMenuViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelHelpMenuViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelPollGraphMenuViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelProfileMenuViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelRewardViewController;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.TestApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** The media questions and the panel screens, opened from the stand-in server's main section after a login. */
@RunWith(RobolectricTestRunner.class)
public class SayUIMediaAndPanelScreensTest {

	@Rule
	public TestApp app = new TestApp();

	Re4ctorActivity activity;
	ReactorController controller;
	ReactorSection main;

	@Before
	public void login() throws Exception {
		app.startServer();
		activity = app.launch(null).get();
		controller = app.controller;
		// login returns the main section, which the tests use to invoke targets.
		main = app.login();
	}

	SayUIViewController shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return app.screen();
	}

	/** The first view under root of the class whose text starts with text. */
	static <T extends TextView> T find(View root, Class<T> type, String text) {
		// Matches by prefix, so longer texts such as a button label with more words are found by
		// their start.
		return TestApp.find(root, type, view -> view.getText().toString().startsWith(text));
	}

	static <T extends View> T find(View root, Class<T> type) {
		return TestApp.find(root, type, view -> true);
	}

	void tap(String text) {
		TextView view = find(shown(), TextView.class, text);
		// The searched text is the failure message, naming the view that was not found.
		assertNotNull(text, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The result of the activity the screen started, as the camera or library would give it. */
	Intent answerStartedActivity(String action, Intent result) {
		ShadowActivity shadow = shadowOf(activity);
		// getNextStartedActivityForResult takes the started activity off the shadow's queue, so
		// each call sees the next one.
		Intent started = shadow.getNextStartedActivityForResult().intent;
		assertEquals(action, started.getAction());
		// Replies RESULT_OK with the given data, as the camera would.
		shadow.receiveResult(started, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	@Test
	public void mediaSurveyUploadsPictureVideoAndBarcodes() throws Exception {
		((LumiCompassLibPlugin) controller.getRegisteredPlugin(LumiCompassLibPlugin.class)).getSurveyHandler().startSurvey("media", main);

		// picture: required, then taken with the camera
		assertTrue(shown() instanceof SayUIImageInputViewController);
		// Next with no picture yet must stay on the required picture question.
		app.next();
		assertTrue(shown() instanceof SayUIImageInputViewController);
		tap("Camera");
		// the camera app starts only once CAMERA is granted
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tap("Camera");
		// An 8×8 bitmap in the "data" extra, the form a camera result takes when no output file is
		// given.
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		answerStartedActivity(MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", picture));
		app.next();

		// video: recorded within the limit the question sets
		assertTrue(shown() instanceof SayUIVideoInputViewController);
		assertNotNull(find(shown(), TextView.class, "Up to 20 seconds"));
		tap("Record video");
		File video = app.newFile("street.mp4");
		// A few bytes are written, so the upload has content to compare byte for byte below.
		Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		Intent started = answerStartedActivity(MediaStore.ACTION_VIDEO_CAPTURE, new Intent().setData(Uri.fromFile(video)));
		// The duration limit sent to the recorder must match the 20 seconds shown on screen.
		assertEquals(20, started.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
		app.next();

		// film: Next passes only once it has played to its end
		assertTrue(shown() instanceof SayUIVideoPlayerViewController);
		VideoView film = find(shown(), VideoView.class);
		assertEquals("https://video.example.com/film.mp4", shadowOf(film).getVideoURIString());
		// Next before the film has ended stays on the player and shows the navigation hint.
		app.next();
		assertTrue(shown() instanceof SayUIVideoPlayerViewController);
		assertEquals(View.VISIBLE, shown().findViewById(R.id.navigation_hint).getVisibility());
		// The completion listener is called directly, standing for playback reaching its end.
		shadowOf(film).getOnCompletionListener().onCompletion(null);
		app.next();

		// barcodes: one scanned, one typed
		assertTrue(shown() instanceof SayUIMultitypeBarcodeInputViewController);
		// The scan hook fills the first barcode field and remembers the format sent with it.
		app.hook("belritraDidScanBarcode", "scanned_barcode_text", "4006381333931", "scanned_barcode_format", "EAN-13");
		EditText first = find(shown(), EditText.class);
		assertEquals("4006381333931", first.getText().toString());
		LinearLayout rows = (LinearLayout) first.getParent();
		((EditText) rows.getChildAt(rows.indexOfChild(first) + 1)).setText("12345");
		app.next();

		// More than one packet: the first is the login, so the survey's answers arrive after it.
		waitFor(() -> app.server.getReceivedPackets().size() > 1);
		JSONObject packet = app.server.getReceivedPackets().get(app.server.getReceivedPackets().size() - 1);
		assertEquals("media", packet.getString("id"));
		// The picture is sent as a file reference, the video as base64 data, and both files end up
		// in the server's store.
		assertTrue(subAnswer(packet, "media.q1").getString("fileName").endsWith(".jpg"));
		assertArrayEquals(Files.readAllBytes(video.toPath()), Base64.getDecoder().decode(subAnswer(packet, "media.q2").getString("data")));
		assertEquals(2, new File(app.server.getStoreDir(), "files").list().length);
		JSONObject barcodes = subAnswer(packet, "media.q4");
		// Barcode rows are sub-answers numbered from "1": the scanned one keeps its format as
		// contentType, and the typed one has only a value.
		assertEquals("4006381333931", subAnswer(barcodes, "1").getString("value"));
		assertEquals("EAN-13", subAnswer(barcodes, "1").getString("contentType"));
		assertEquals("12345", subAnswer(barcodes, "2").getString("value"));
	}

	@Test
	public void panelMenusOpenRewardsFaqAndContactLinks() throws Exception {
		// The profile menu is reached by invoking the section target directly.
		main.invokeTarget("myprofile");
		assertTrue(shown() instanceof SayUIPanelProfileMenuViewController);
		tap("My rewards");
		assertTrue(shown() instanceof SayUIPanelRewardViewController);
		assertNotNull(find(shown(), TextView.class, "You have collected 120 points."));
		// uiController.back returns from the reward screen to the profile menu.
		controller.uiController.back();

		tap("Help");
		assertTrue(shown() instanceof SayUIPanelHelpMenuViewController);
		tap("Frequently asked questions");
		assertTrue(shown() instanceof SayUIPanelFaqMenuViewController);
		tap("What happens to my answers?");
		assertTrue(shown() instanceof SayUIPanelFaqItemViewController);
		assertNotNull(find(shown(), TextView.class, "Your answers are used for research only"));
		// Two Back taps go from the FAQ item to the FAQ menu and then to the help menu.
		tap("Back");
		tap("Back");
		assertTrue(shown() instanceof SayUIPanelHelpMenuViewController);

		tap("Contact us");
		assertTrue(shown() instanceof SayUIPanelContactMenuViewController);
		tap("Write to support@example.com");
		// The contact row opens a mail link as an ACTION_VIEW activity, started without waiting
		// for a result.
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("mailto:support@example.com", link.getDataString());
	}

	@Test
	public void pollGraphDrawsBarsAgainstTheLargestResult() throws Exception {
		main.invokeTarget("myprofile");
		tap("Poll results");
		assertTrue(shown() instanceof SayUIPanelPollGraphMenuViewController);
		// The label's parent holds each label with its bars: the child before Tea is the previous
		// entry's bar and the child after is Tea's own.
		TextView tea = find(shown(), TextView.class, "Tea");
		ViewGroup chart = (ViewGroup) tea.getParent();
		LinearLayout coffeeBar = (LinearLayout) chart.getChildAt(chart.indexOfChild(tea) - 1);
		LinearLayout teaBar = (LinearLayout) chart.getChildAt(chart.indexOfChild(tea) + 1);
		float coffee = ((LinearLayout.LayoutParams) coffeeBar.getChildAt(0).getLayoutParams()).weight;
		float teaWeight = ((LinearLayout.LayoutParams) teaBar.getChildAt(0).getLayoutParams()).weight;
		// The ratio of weights, 30/42, shows both bars are scaled against the same largest result,
		// 42; the tolerance absorbs float rounding.
		assertEquals(30f / 42f, teaWeight / coffee, 0.001);
		assertEquals("30", ((TextView) teaBar.getChildAt(1)).getText().toString());
	}
}
