/*
 * Drives the survey, about, language and set-password screens through a launched activity after a
 * login, and checks the hints shown and the packets the server receives. Before each test, login()
 * starts the server, launches the activity and keeps the logged-in main section. The helpers read
 * the current screen through shown(), which idles the main looper first so that posted UI work has
 * run. tap, type and list act on that screen's views, while lastPacket and numbers read what
 * reached the server. A test checks a packet only after waitFor sees the packet count pass a count
 * it took before acting.
 */
package com.drabevan.say.ui;

import static com.dorvovik.TestApp.subAnswer;
import static com.dorvovik.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.contentmodels.SayUIMultipleTextReactorModel;
import com.drabevan.say.ui.controllers.SayUIAboutViewController;
import com.drabevan.say.ui.controllers.SayUIAudioInputViewController;
import com.drabevan.say.ui.controllers.SayUIChoiceInputViewController;
import com.drabevan.say.ui.controllers.SayUILanguageViewController;
import com.drabevan.say.ui.controllers.SayUIOpenTextAndNumericInputViewController;
import com.drabevan.say.ui.controllers.SayUISetPasswordViewController;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIAudioInputInterface;
import com.drabevan.say.ui.items.SayUIAlphabeticalScrollView;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.TestApp;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.SurveyObject;
import com.dorvovik.survey.SurveyHandler;
import com.dorvovik.survey.SurveyInstance;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The question and settings screens of the stand-in server's main section, used as a user would after a login. */
@RunWith(RobolectricTestRunner.class)
public class SayUIQuestionScreensTest {

	/**
	 * JUnit rule that supplies the app harness: the server, launch, login, the current screen and
	 * view lookup used by the helpers below.
	 */
	@Rule
	public TestApp app = new TestApp();

	/**
	 * These three fields are set anew by login() before each test; main is the section the login
	 * returns, and it is where surveys start and targets are invoked.
	 */
	Re4ctorActivity activity;
	ReactorController controller;
	ReactorSection main;

	@Before
	public void login() throws Exception {
		// Started before launch and login, so both of them run against a server that is already
		// up.
		app.startServer();
		// The activity is kept so that tests can read the intents it starts, as the about test
		// does with the privacy link.
		activity = app.launch(null).get();
		controller = app.controller;
		main = app.login();
	}

	SayUIViewController shown() {
		// Idling runs the tasks posted to the main looper, so a screen change set off by a click
		// or a text change is in place before app.screen() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return app.screen();
	}

	/** The first view under root of the class whose text is text. */
	static <T extends View> T find(View root, Class<T> type, String text) {
		// A null text matches the first view of the type. Any other text casts the view to
		// TextView, so it only suits text views such as Button and EditText, and the match is
		// exact, not by containment.
		return TestApp.find(root, type, view -> text == null || ((TextView) view).getText().toString().equals(text));
	}

	/** Taps the text, or the row that holds it. */
	void tap(String text) {
		// Searching the screen as list() lays it out means that rows past a normal screen height
		// have views to find.
		View view = find(list(), TextView.class, text);
		assertNotNull(text, view);
		// Climbs from the label to the nearest ancestor with a click listener, so a label inside a
		// list row clicks its row. If no ancestor has one, the topmost view reached is clicked.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		// Idling after the click lets the selection or navigation the click posts finish before
		// the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen, with its list (if any) laid out tall enough for all its rows. */
	View list() {
		View screen = shown();
		// A null text picks the first AbsListView under the screen, whether a list or a grid.
		AbsListView list = find(screen, AbsListView.class, null);
		if (list == null) {
			return screen;
		}
		// Measuring and laying out at 480 by 4000 pixels makes the adapter build views for every
		// row that fits in 4000 pixels, not just those of a phone-sized screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return screen;
	}

	void type(String text) {
		// Sets the text of the first EditText on the screen; the idle then runs any work the
		// change posts, such as filtering the choices.
		find(shown(), EditText.class, null).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	String hint() {
		TextView hint = shown().findViewById(R.id.navigation_hint);
		// Returns null unless the hint is VISIBLE, so hidden text left over from an earlier check
		// is not mistaken for a current hint.
		return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : null;
	}

	SurveyHandler surveys() {
		// The survey handler is reached through the LumiCompassLibPlugin registered with the
		// controller; tests start and pause surveys on it.
		return ((LumiCompassLibPlugin) controller.getRegisteredPlugin(LumiCompassLibPlugin.class)).getSurveyHandler();
	}

	JSONObject lastPacket() {
		// Reads the newest packet, so callers first wait for the count to grow; on an empty list
		// get(-1) throws.
		List<JSONObject> packets = app.server.getReceivedPackets();
		return packets.get(packets.size() - 1);
	}

	static List<Integer> numbers(JSONObject answer) {
		List<Integer> numbers = new ArrayList<Integer>();
		// Collects the number of each entry in the answer's answers array, in order; an entry
		// without a number reads as 0 through optInt.
		for (int i = 0; i < answer.optJSONArray("answers").length(); i++) {
			numbers.add(answer.optJSONArray("answers").optJSONObject(i).optInt("number"));
		}
		return numbers;
	}

	@Test
	public void surveyQuestionsTakeInputAndTheirAnswersReachTheServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// With the network country set to fr, the phone question offers dial code 33 first, and
		// granting RECORD_AUDIO lets the audio question record.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("fr");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The count is taken before the survey starts, so the wait at the end only passes once
		// this survey's packet has arrived.
		int packetsBefore = app.server.getReceivedPackets().size();
		surveys().startSurvey("about_you", main);

		// text: 2 to 20 characters
		assertTrue(shown() instanceof SayUIOpenTextAndNumericInputViewController);
		// One character is too short, so next stays on the question and shows the length hint.
		type("S");
		app.next();
		assertEquals("Please enter between 2 and 20 characters", hint());
		type("Sam");
		app.next();

		// e-mail: optional, so Skip while empty; a wrong address holds it back
		assertEquals("SKIP", ((Button) shown().findViewById(R.id.navigation_next_button)).getText().toString());
		type("sam@example");
		app.next();
		assertEquals("Please enter a valid e-mail address", hint());
		type("sam@example.com");
		app.next();

		// phone: the network's country first, then the one picked
		assertEquals("33", find(shown(), Button.class, "33").getText().toString());
		// Picking Germany switches the dial code to 49, and the stored answer joins code and
		// number: 49 + 3049490 gives the 493049490 checked at the end.
		tap("Germany");
		type("3049490");
		app.next();
		// paused and taken up again: the stored number is split into dial code and number
		surveys().pauseSurvey();
		surveys().startSurvey("about_you", main);
		// The resumed survey opens past the phone question, so Back returns to it, and the stored
		// value is shown split into 49 and 3049490.
		tap("Back");
		assertEquals("3049490", find(shown(), EditText.class, null).getText().toString());
		assertNotNull(find(shown(), Button.class, "49"));
		app.next();

		// numeric form: within its bounds
		type("25");
		app.next();
		// 25 is above the form's upper bound of 20, so the value hint appears and the question
		// stays.
		assertEquals("Please enter a value between 1 and 20", hint());
		type("3");
		app.next();

		// single choice goes on by itself
		assertTrue(shown() instanceof SayUIChoiceInputViewController);
		// No next call follows: a tap on a single-choice question moves on by itself, and this
		// choice is sent as number 2.
		tap("By bike");

		// multiple choice with a search bar and a side index: at most 3
		SayUIAlphabeticalScrollView index = find(shown(), SayUIAlphabeticalScrollView.class, null);
		assertEquals(Integer.valueOf(10), index.getAlphaIndexer().get("W"));
		// an index with room for less than one letter above the search bar keeps its ends
		index.layout(0, 0, 40, SayUIAlphabeticalScrollView.BOTTOM_PADDING + 1);
		index.createTextViews();
		assertEquals(2, index.getChildCount());
		// Typing co filters the list, so Tea has no row while Coffee and Cola can be tapped.
		type("co");
		assertEquals(null, find(list(), TextView.class, "Tea"));
		tap("Coffee");
		tap("Cola");
		// Clearing the search brings every choice back while the earlier picks stay, so Water and
		// Tea make four picks, one over the limit.
		type("");
		tap("Water");
		tap("Tea");
		app.next();
		assertEquals("Please select between 1 and 3 answers", hint());
		// Tapping Tea again deselects it, which leaves three choices, sent as numbers 4, 5 and 10.
		tap("Tea");
		app.next();

		// ranking in a grid, a choice with an icon: the order of the taps
		ViewGroup pay = (ViewGroup) find(list(), TextView.class, "Pay").getParent();
		assertTrue(((ImageView) pay.findViewById(R.id.choiceItemImage)).getDrawable() instanceof BitmapDrawable);
		// Tapped in this order, Free time ranks first and Pay second, which the packet lists as 3
		// then 1.
		tap("Free time");
		tap("Pay");
		app.next();

		// audio: recording stops by itself at the 30 seconds the question allows
		assertTrue(shown() instanceof SayUIAudioInputViewController);
		assertNotNull(find(shown(), TextView.class, "You can record up to 30 seconds."));
		tap("Record");
		// Advancing the looper by 31 seconds of simulated time carries the recording past its
		// 30-second limit, which stops it without a second tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		// The audio screen's model holds the path of the current recording file.
		SayUIAudioInputInterface audio = (SayUIAudioInputInterface) shown().getModel();
		assertTrue(audio.getCurrentAudioPath().startsWith(new File(context.getFilesDir(), "answers").getPath()));
		assertNotNull(find(shown(), TextView.class, "Recorded 0:30"));
		// These bytes are written into the recording's file so that the packet's base64 data can
		// be compared with them at the end.
		Files.write(new File(audio.getCurrentAudioPath()).toPath(), new byte[] {'#', '!', 'A', 'M', 'R'});
		app.next();

		waitFor(() -> app.server.getReceivedPackets().size() > packetsBefore);
		JSONObject packet = lastPacket();
		assertEquals("about_you", packet.getString("id"));
		// subAnswer picks the answer for the given question id out of the survey packet.
		assertEquals("Sam", subAnswer(packet, "about_you.q1").getString("value"));
		assertEquals("sam@example.com", subAnswer(packet, "about_you.q2").getString("value"));
		assertEquals("493049490", subAnswer(packet, "about_you.q3").getString("value"));
		assertEquals(3, subAnswer(packet, "about_you.q4").getInt("number"));
		assertEquals(2, subAnswer(packet, "about_you.q5").getInt("number"));
		// Ranking keeps the order of the taps, 3 before 1, where the multiple choice lists 4, 5,
		// 10.
		assertEquals(List.of(4, 5, 10), numbers(subAnswer(packet, "about_you.q6")));
		assertEquals(List.of(3, 1), numbers(subAnswer(packet, "about_you.q7")));
		JSONObject recording = subAnswer(packet, "about_you.q8");
		// The recording's value is its length as shown on screen.
		assertEquals("0:30", recording.getString("value"));
		assertArrayEquals(new byte[] {'#', '!', 'A', 'M', 'R'}, Base64.getDecoder().decode(recording.getString("data")));
	}

	@Test
	public void actionButtonChoiceIsKeptAsSurveyVariable() throws Exception {
		surveys().startSurvey("about_you", main);
		// Other opens a chooser dialog on the first question. Its first item stores anonymous as
		// the survey variable actionanswerq1, and the survey moves on to the second question.
		tap("Other");
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(chooser).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("anonymous", ((SurveyInstance) surveys().getCurrentSurveyInstance()).getVariable("actionanswerq1"));
		assertEquals("about_you.q2", shown().getModel().getContentObject().objectId);
	}

	@Test
	public void aboutShowsTheCompanyLogoAndOpensThePrivacyPolicy() throws Exception {
		// invokeTarget opens the section object with the given id, here the about screen.
		main.invokeTarget("about");
		assertTrue(shown() instanceof SayUIAboutViewController);
		ImageView logo = shown().findViewById(R.id.about_logo_image);
		// Comparing the width of the bitmap loaded from the global resource with the width of the
		// one shown ties the logo to that resource.
		assertEquals(main.getBitmapImage("__globalres(demo,logo.png)").getWidth(), ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		assertNotNull(find(shown(), TextView.class, "About"));
		tap("Privacy policy");
		// The privacy link starts an ACTION_VIEW intent from the activity, which the shadow
		// records.
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://example.com/privacy", link.getDataString());
	}

	@Test
	public void languagePickedIsSentOnOk() throws Exception {
		main.invokeTarget("langsettings");
		// Kept so that the end of the test can show that a different screen follows the OK.
		Object languageScreen = controller.uiController.getCurrentViewController();
		assertTrue(shown() instanceof SayUILanguageViewController);
		Button ok = shown().findViewById(R.id.top_title_bar_custom_button);
		// OK stays GONE until a language row is picked.
		assertEquals(View.GONE, ok.getVisibility());
		AbsListView list = find(list(), AbsListView.class, null);
		// Clicks the row at position 1, with id 1, whose language is sent as de.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(View.VISIBLE, ok.getVisibility());
		int packetsBefore = app.server.getReceivedPackets().size();
		ok.performClick();
		waitFor(() -> app.server.getReceivedPackets().size() > packetsBefore);
		assertEquals("app_language", lastPacket().getString("id"));
		assertEquals("de", lastPacket().getString("value"));
		// Idling after the packet arrives lets the screen change that follows the send take place.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(languageScreen, controller.uiController.getCurrentViewController());
	}

	@Test
	public void setPasswordNeedsAGoodPasswordTypedTwice() throws Exception {
		main.invokeTarget("set_password");
		assertTrue(shown() instanceof SayUISetPasswordViewController);
		EditText password = shown().findViewById(R.id.password);
		EditText confirm = shown().findViewById(R.id.confirmpassword);
		Button set = shown().findViewById(R.id.set_password_btn);
		TextView strength = shown().findViewById(R.id.validation_text);

		password.setText("abcdefgh");
		// Strength is rated as each text is set; a Too weak password keeps the confirm field
		// disabled.
		assertEquals("Too weak", strength.getText().toString());
		assertFalse(confirm.isEnabled());
		password.setText("Abcdefgh12+xyz");
		assertEquals("Strong", strength.getText().toString());
		password.setText("abcd1234");
		// A Good rating is enough to enable the confirm field.
		assertEquals("Good", strength.getText().toString());
		assertTrue(confirm.isEnabled());
		// A confirm text that differs disables the set button and shows the error text.
		confirm.setText("abcd1235");
		assertFalse(set.isEnabled());
		assertEquals(View.VISIBLE, shown().findViewById(R.id.set_password_error_text).getVisibility());
		confirm.setText("abcd1234");
		assertTrue(set.isEnabled());
		// a changed password needs confirming again
		password.setText("abcd12345");
		assertFalse(set.isEnabled());
		// Both fields are made equal again so that the set button sends.
		password.setText("abcd1234");
		confirm.setText("abcd1234");

		int packetsBefore = app.server.getReceivedPackets().size();
		set.performClick();
		waitFor(() -> app.server.getReceivedPackets().size() > packetsBefore);
		assertEquals("set_password", lastPacket().getString("id"));
		assertEquals("abcd1234", subAnswer(lastPacket(), "set_password.password").getString("value"));
	}

	@Test
	public void numericFormWithAPhoneInputTakesDialCodeAndNumber() throws Exception {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("fr");
		// A survey, its single form question and the phone item the form holds are added or
		// replaced in main, so startSurvey can find them by id.
		main.addReplaceObject(ContentObject.fromJson(new JSONObject("{\"id\": \"call\", \"type\": 41, \"properties\": {\"survey_id\": \"call\", \"questions\": \"call.q1\"}}")));
		main.addReplaceObject(ContentObject.fromJson(new JSONObject("{\"id\": \"call.q1\", \"type\": 9, \"items\": [{\"id\": \"call.number\"}], \"properties\": {\"sayUIObjectType\": \"numeric\"}}")));
		main.addReplaceObject(ContentObject.fromJson(new JSONObject("{\"id\": \"call.number\", \"type\": 7, \"properties\": {\"input_type\": \"phone\"}}")));
		surveys().startSurvey("call", main);
		assertTrue(shown() instanceof SayUIOpenTextAndNumericInputViewController);
		assertNotNull(find(shown(), Button.class, "33"));
		type("612345678");
		// getAnswer joins the selected dial code with the typed number: 33 + 612345678.
		assertEquals("33612345678", shown().getAnswer());
	}

	@Test
	public void formItemWithOnlyAConditionIsLeftToTheHook() throws Exception {
		// its condition is left to the hook, which no plugin answers here: hidden
		main.addReplaceObject(ContentObject.fromJson(new JSONObject("{\"id\": \"t.extra\", \"type\": 5, \"properties\": {\"condition\": \"q1 = 'x'\"}}")));
		main.addReplaceObject(ContentObject.fromJson(new JSONObject("{\"id\": \"t.form\", \"type\": 9, \"items\": [{\"id\": \"t.extra\"}], \"properties\": {\"sayUIObjectType\": \"multiple_text\"}}")));
		// The model is built by hand and wired to the form and the section, so its visibility
		// check runs without opening a screen.
		SayUIMultipleTextReactorModel form = new SayUIMultipleTextReactorModel();
		form.contentObject = main.getObject("t.form");
		form.re4ctorSection = main;
		form.checkAlternativeVisibility(new SurveyObject());
		assertTrue(((Form) form.contentObject).formItems[0].isExcluded);
	}
}
