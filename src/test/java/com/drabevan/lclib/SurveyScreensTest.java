/*
 * Drives the real survey screens from the login form to the server. The test types the
 * credentials, picks a country and taps through the landing page list, a folder, a web item and
 * the side menu. It then answers the diary survey on its question screens and reads the entry the
 * server received. Helpers search the view tree of the current view controller, skipping hidden
 * views, and input finds a question's field by the object id set as a view tag. Expected titles
 * are read from the server's surveys.json, so they follow the data.
 */
package com.drabevan.lclib;

import static com.dorvovik.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** From the start: login, the survey list, a survey answered on its screens to the end, the answers at the server. */
@RunWith(RobolectricTestRunner.class)
public class SurveyScreensTest {

	@Rule
	public TestApp app = new TestApp();

	Re4ctorActivity activity;
	ReactorController controller;

	@Before
	public void start() throws Exception {
		app.startServer();
		activity = app.launch(null).get();
		controller = app.controller;
	}

	View screen() {
		return controller.uiController.getCurrentViewController().getView();
	}

	/**
	 * Only visible views match, and a hidden group hides all its children, so questions turned off
	 * by a condition are not found.
	 */
	static List<View> find(View view, Predicate<View> test) {
		List<View> found = new ArrayList<View>();
		if (view.getVisibility() == View.VISIBLE && test.test(view)) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) view).getChildAt(i), test));
		}
		return found;
	}

	List<String> cardTitles() {
		List<String> titles = new ArrayList<String>();
		for (View card : find(screen(), v -> v.getId() == R.id.survey_card)) {
			titles.add(((TextView) card.findViewById(R.id.surveyTitle)).getText().toString());
		}
		return titles;
	}

	void tapCard(String title) {
		// get(0) fails the test if no visible card has that title.
		find(screen(), v -> v.getId() == R.id.survey_card
				&& ((TextView) v.findViewById(R.id.surveyTitle)).getText().toString().equals(title)).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The input of a question's row or field, found by its object id. */
	View input(String objectId) {
		List<View> tagged = find(screen(), v -> objectId.equals(v.getTag()));
		// Exactly one visible view may carry the id; the id is the failure message.
		assertEquals(objectId, 1, tagged.size());
		View v = tagged.get(0);
		// A tagged TableRow holds a label and its field, so the first EditText or CheckBox inside
		// it is taken.
		return v instanceof TableRow ? find(v, c -> c instanceof EditText || c instanceof CheckBox).get(0) : v;
	}

	void type(String objectId, String text) {
		((EditText) input(objectId)).setText(text);
	}

	void tap(int id) {
		screen().findViewById(id).performClick();
		// Idling runs the work the click posted, such as the move to the next question.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String question() {
		return controller.uiController.getCurrentViewController().getObject().objectId;
	}

	@Test
	public void loginListAndSurveyAnsweredToTheEnd() throws Exception {
		// The login screen shows only after the start section loads.
		waitFor(() -> controller.getCurrentUI() != null && "login".equals(controller.getCurrentUI().getObject().objectId));
		((EditText) screen().findViewById(R.id.username)).setText("anna@example.com");
		((EditText) screen().findViewById(R.id.password)).setText("demo1234");
		ViewGroup country = (ViewGroup) ((ViewGroup) screen().findViewById(R.id.table_country_select)).getChildAt(0);
		((Spinner) country.getChildAt(0)).setSelection(1);
		tap(R.id.login_btn);
		waitFor(() -> controller.uiController.getCurrentViewController().getView() instanceof SayUILandingPageViewController);
		List<String> topLevel = topLevelOfServerList();
		assertTrue(topLevel.containsAll(List.of("Daily diary", "Rewards shop", "Profile")));
		// The landing page shows the server's top level in the same order.
		assertEquals(topLevel, cardTitles());

		tapCard("Profile");
		assertEquals(List.of("Welcome"), cardTitles());
		// Back from a folder returns to the top level.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(topLevel, cardTitles());
		// a web item's address gets the respondent's data
		tapCard("Rewards shop");
		assertEquals("https://shop.example.com/?panelist=P-2001", shadowOf(activity).getNextStartedActivity().getDataString());
		// the side menu: web items and folders of the list, then app_menu
		tap(R.id.landing_menu_button);
		AlertDialog sideMenu = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < sideMenu.getListView().getAdapter().getCount(); i++) {
			entries.add(sideMenu.getListView().getAdapter().getItem(i).toString());
		}
		// Rewards shop comes before Profile, and Profile sits right before Surveys; the whole list
		// is the failure message.
		assertTrue(entries.toString(), entries.indexOf("Rewards shop") < entries.indexOf("Profile") && entries.indexOf("Profile") == entries.indexOf("Surveys") - 1);
		shadowOf(sideMenu).clickOnItem(entries.indexOf("Profile"));
		assertEquals(List.of("Welcome"), cardTitles());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		tapCard("Daily diary");
		assertEquals("diary.q1", question());
		type("diary.work", "8");
		type("diary.sleep", "7");
		((CheckBox) input("diary.sport")).setChecked(true);
		tap(R.id.navigation_next_button);
		assertEquals("diary.q2", question());
		// Back then Next again must keep q1's answers, as the entry checked below shows.
		tap(R.id.navigation_back_button);
		assertEquals("diary.q1", question());
		tap(R.id.navigation_next_button);
		type("diary.mood", "calm");
		// shown because sports were done
		type("diary.sportname", "tennis");
		tap(R.id.navigation_next_button);
		assertEquals("diary.q3", question());
		type("diary.h_work", "8");
		type("diary.h_family", "6");
		type("diary.h_rest", "10");
		tap(R.id.navigation_next_button);
		assertEquals("diary.q4", question());
		tap(R.id.navigation_next_button);

		// Next on the last question ends the survey and returns to the landing page.
		assertTrue(screen() instanceof SayUILandingPageViewController);
		waitFor(() -> entry("diary") != null);
		JSONObject entry = entry("diary");
		JSONArray answers = entry.getJSONArray("answers");
		assertEquals("[diary.q1, diary.q2, diary.q3, diary.q4]", List.of(answers.getJSONObject(0).getString("id"), answers.getJSONObject(1).getString("id"),
				answers.getJSONObject(2).getString("id"), answers.getJSONObject(3).getString("id")).toString());
		// Each sub-answer is written as id=value, e.g. work with value 8 gives "work=8"; action
		// was left empty, so it gives "action=".
		assertEquals("work=8 sleep=7 sport=1 action= type=multitype", values(answers.getJSONObject(0)));
		assertEquals("mood=calm sportname=tennis type=multiple_text", values(answers.getJSONObject(1)));
		assertEquals("h_work=8 h_family=6 h_rest=10 type=multiple_text h_total=24", values(answers.getJSONObject(2)));
		// q4 was left unset, yet its answer still carries a date field.
		assertTrue(answers.getJSONObject(3).has("date"));

		// the pause/stop menu of a question: stop drops the survey
		tapCard("Daily diary");
		tap(R.id.navigation_menu_button);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the question menu is Stop; the confirmation dialog that follows is accepted
		// with its positive button.
		assertEquals("Stop", menu.getListView().getAdapter().getItem(1));
		shadowOf(menu).clickOnItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen() instanceof SayUILandingPageViewController);
		assertNull(((LumiCompassLibPlugin) controller.getRegisteredPlugin(LumiCompassLibPlugin.class)).getSurveyHandler().getCurrentSurveyInstance());
	}

	JSONObject entry(String surveyId) {
		for (JSONObject packet : app.server.getReceivedPackets()) {
			if (surveyId.equals(packet.optString("id"))) {
				return packet;
			}
		}
		return null;
	}

	/** The names of the server's surveys and web items outside folders, then its folders. */
	static List<String> topLevelOfServerList() throws Exception {
		JSONObject list = new JSONObject(new String(java.nio.file.Files.readAllBytes(new File(TestApp.SERVER_DATA, "surveys.json").toPath()), "UTF-8"));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getJSONArray("surveys").length(); i++) {
			JSONObject survey = list.getJSONArray("surveys").getJSONObject(i);
			// Surveys with a folderid sit inside folders, so only the rest are top level; the
			// folder names follow them.
			if (!survey.has("folderid")) {
				names.add(survey.getString("name"));
			}
		}
		for (int i = 0; i < list.getJSONArray("folders").length(); i++) {
			names.add(list.getJSONArray("folders").getJSONObject(i).getString("foldername"));
		}
		return names;
	}

	static String values(JSONObject composite) throws Exception {
		StringBuilder s = new StringBuilder();
		JSONArray sub = composite.getJSONArray("answers");
		for (int i = 0; i < sub.length(); i++) {
			s.append(i > 0 ? " " : "").append(sub.getJSONObject(i).getString("id")).append('=')
					.append(sub.getJSONObject(i).optString("value", sub.getJSONObject(i).optString("number")));
		}
		return s.toString();
	}
}
