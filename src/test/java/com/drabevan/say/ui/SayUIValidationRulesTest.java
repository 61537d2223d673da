/*
 * Checks the answer rules of question models directly, without launching the app. Each test builds
 * a text, choice, numeric, form or time model on objects read from the main section file or
 * written as inline JSON. Before each test, readSection parses main.json into a ReactorSection.
 * object() takes either an id in that section or a JSON literal, and text() and choice() wrap the
 * object in a model tied to the section. Tests call validateAnswer and then read
 * getValidationErrorString, which holds the message from the last check and is empty after a pass.
 */
package com.drabevan.say.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drabevan.say.ui.adapters.SayUICountryCode;
import com.drabevan.say.ui.adapters.SayUICountryCodeAdapter;
import com.drabevan.say.ui.contentmodels.SayUIChoiceInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIDateTimeInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMultipleNumericReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMultitypeInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUITextInputReactorModel;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The rules the question screens check answers by, on the questions of the stand-in server's main section. */
@RunWith(RobolectricTestRunner.class)
public class SayUIValidationRulesTest {

	ReactorSection section;

	@Before
	public void readSection() throws Exception {
		// The file is read relative to the working directory and decoded as UTF-8; no controller
		// is passed to the section.
		section = new ReactorSection(null, new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/re4ctor-server/sections/main.json")), "UTF-8")));
	}

	ContentObject object(String idOrJson) throws Exception {
		// A leading brace means inline JSON, built with ContentObject.fromJson and not added to
		// the section; anything else is looked up by id.
		return idOrJson.startsWith("{") ? ContentObject.fromJson(new JSONObject(idOrJson)) : section.getObject(idOrJson);
	}

	SayUITextInputReactorModel text(String idOrJson) throws Exception {
		// The model is created without arguments, so its object and section are set on its fields.
		SayUITextInputReactorModel model = new SayUITextInputReactorModel();
		model.contentObject = object(idOrJson);
		model.re4ctorSection = section;
		return model;
	}

	SayUIChoiceInputReactorModel choice(String idOrJson, boolean multiple) throws Exception {
		return new SayUIChoiceInputReactorModel(object(idOrJson), section, null, multiple);
	}

	static List<String> shownIds(SayUIChoiceInputReactorModel model) {
		List<String> ids = new ArrayList<String>();
		// getItemList(true) gives the rows as shown; only rows of type input are choices, and the
		// others are skipped.
		for (JSONObject item : model.getItemList(true)) {
			if (item.optString("type").equals("input")) {
				ids.add(item.optString("id"));
			}
		}
		return ids;
	}

	@Test
	public void textLengthLimitsAndUnsetBounds() throws Exception {
		SayUITextInputReactorModel name = text("about_you.q1");
		assertFalse(name.validateAnswer("S"));
		assertEquals("Please enter between 2 and 20 characters", name.getValidationErrorString());
		assertTrue(name.validateAnswer("Sam"));
		// 22 characters are over the limit of 20.
		assertFalse(name.validateAnswer("Samuel Alexander Smith"));

		SayUITextInputReactorModel code = text("{\"id\": \"t.code\", \"type\": 5, \"properties\": {\"max\": \"3\"}}");
		assertEquals(3, code.getInputMaxSize());
		// With only max set, the minimum reads as Integer.MIN_VALUE, yet an empty answer still
		// fails with an at-least-1 message.
		assertEquals(Integer.MIN_VALUE, code.getInputMinSize());
		assertFalse(code.validateAnswer("abcd"));
		assertEquals("Please enter at most 3 characters", code.getValidationErrorString());
		assertFalse(code.validateAnswer(""));
		assertEquals("Please enter at least 1 characters", code.getValidationErrorString());
		// The optional e-mail accepts an empty answer and has no maximum, which reads as
		// Integer.MAX_VALUE.
		assertTrue(text("about_you.q2").validateAnswer(""));
		assertEquals(Integer.MAX_VALUE, text("about_you.q2").getInputMaxSize());

		// for a number, min and max bound its value
		SayUITextInputReactorModel age = text("{\"id\": \"t.age\", \"type\": 7, \"properties\": {\"min\": \"18\", \"max\": \"99\"}}");
		assertTrue(age.validateAnswer("25"));
		assertFalse(age.validateAnswer("5"));
		assertEquals("Please enter a value between 18 and 99", age.getValidationErrorString());
		// Text that is not numeric fails a number item.
		assertFalse(age.validateAnswer("abc"));
	}

	@Test
	public void emailAndPhoneNumberForms() throws Exception {
		SayUITextInputReactorModel email = text("about_you.q2");
		assertFalse(email.validateAnswer("sam@example"));
		assertEquals("Please enter a valid e-mail address", email.getValidationErrorString());
		assertFalse(email.validateAnswer("sam example.com"));
		assertTrue(email.validateAnswer("sam.smith@example.co.uk"));

		SayUITextInputReactorModel phone = text("about_you.q3");
		assertTrue(phone.validateAnswer("4930123456"));
		// Spaces and a hyphen are allowed in a number, while 49301 is too short and letters are
		// refused.
		assertTrue(phone.validateAnswer("49 30 1234-56"));
		assertFalse(phone.validateAnswer("49301"));
		assertEquals("Please enter a valid phone number", phone.getValidationErrorString());
		assertFalse(phone.validateAnswer("49abc123456"));
	}

	@Test
	public void dialCodeOfAStoredNumber() throws Exception {
		List<SayUICountryCode> countries = text("about_you.q3").getCountryCodes();
		SayUICountryCodeAdapter adapter = new SayUICountryCodeAdapter(RuntimeEnvironment.getApplication(), countries, null, 0, 0, 0);
		// The dial code is taken from the start of the stored number: 4930123456 begins with 49.
		assertEquals("49", adapter.setCountryCodeIndex("4930123456").getCountryCode());
		// An unknown country name gives index 0.
		assertEquals(0, adapter.getCountryCodeByIndex("Atlantis"));
		int canada = adapter.getCountryCodeByIndex("Canada");
		adapter.setSelectedPosition(canada);
		// 1 is shared by many countries: the selected one keeps it
		assertEquals("Canada", adapter.setCountryCodeIndex("15145550123").getCountryName());
		// A number whose start matches no code also leaves the selected Canada in place.
		assertEquals("Canada", adapter.setCountryCodeIndex("0001").getCountryName());
	}

	@Test
	public void singleChoiceTakesOneAnswer() throws Exception {
		SayUIChoiceInputReactorModel way = choice("about_you.q5", false);
		assertFalse(way.validateAnswer());
		assertEquals("Please select at least 1 answers", way.getValidationErrorString());
		// In a single choice, selecting 2 replaces 1, so only one stays checked; an id that is not
		// among the choices returns false.
		assertTrue(way.selectChoice("1"));
		assertTrue(way.selectChoice("2"));
		assertFalse(way.selectChoice("9"));
		assertEquals(1, way.getCheckedCount());
		assertTrue(way.validateAnswer());
		// The answer is a choice packet that carries the selected number 2.
		AnswerPacket answer = (AnswerPacket) way.getAnswer();
		assertEquals(AnswerPacket.TYPE_CHOICE, answer.getType());
		assertEquals(2, answer.answerNumber);
	}

	@Test
	public void multipleChoiceMinimumAndMaximum() throws Exception {
		SayUIChoiceInputReactorModel drinks = choice("about_you.q6", true);
		assertFalse(drinks.validateAnswer());
		assertEquals("Please select between 1 and 3 answers", drinks.getValidationErrorString());
		for (String id : new String[] {"4", "5", "10", "9"}) {
			drinks.selectChoice(id);
		}
		// Four picks pass the maximum of 3; selecting 9 a second time deselects it.
		assertFalse(drinks.validateAnswer());
		drinks.selectChoice("9");
		assertTrue(drinks.validateAnswer());
		assertEquals("", drinks.getValidationErrorString());

		String choices = "\"choices\": [{\"id\": \"1\", \"label\": \"A\"}, {\"id\": \"2\", \"label\": \"B\"}, {\"id\": \"3\", \"label\": \"C\"}]";
		// With only max set, three picks fail with an at-most message.
		SayUIChoiceInputReactorModel atMostTwo = choice("{\"id\": \"t.max\", \"type\": 24, \"properties\": {\"max\": \"2\"}, " + choices + "}", true);
		for (String id : new String[] {"1", "2", "3"}) {
			atMostTwo.selectChoice(id);
		}
		assertFalse(atMostTwo.validateAnswer());
		assertEquals("Please select at most 2 answers", atMostTwo.getValidationErrorString());
		SayUIChoiceInputReactorModel optional = choice("{\"id\": \"t.opt\", \"type\": 24, \"properties\": {\"optional_response\": \"1\"}, " + choices + "}", true);
		// optional_response lets an answer with nothing selected pass.
		assertTrue(optional.validateAnswer());
	}

	@Test
	public void rankingFollowsTheOrderOfTheTaps() throws Exception {
		SayUIChoiceInputReactorModel ranking = choice("about_you.q7", true);
		assertTrue(ranking.isRankingQuestion());
		ranking.selectChoice("3");
		ranking.selectChoice("1");
		ranking.selectChoice("4");
		// Order numbers follow the taps, so 3, 1 and 4 rank 1, 2 and 3. Deselecting 3 gives it 0
		// and moves the others up: 1 becomes 1 and 4 becomes 2.
		assertEquals(1, ranking.getOrderNumber("3"));
		assertEquals(3, ranking.getOrderNumber("4"));
		ranking.selectChoice("3");
		assertEquals(0, ranking.getOrderNumber("3"));
		assertEquals(1, ranking.getOrderNumber("1"));
		assertEquals(2, ranking.getOrderNumber("4"));
		ranking.selectChoice("4");
		// Deselecting 4 leaves only one choice ranked, below the minimum of 2.
		assertFalse(ranking.validateAnswer());
		assertEquals("Please rank between 2 and 3 answers", ranking.getValidationErrorString());
		// The same question built without multiple is not a ranking.
		assertFalse(choice("about_you.q7", false).isRankingQuestion());
	}

	@Test
	public void searchAndHideOnLookupFilterTheChoices() throws Exception {
		SayUIChoiceInputReactorModel drinks = choice("about_you.q6", true);
		drinks.setSearchText("CO");
		// The search ignores case, since CO matches choices 3, 4 and 5 here and co matched on
		// screen; getItemList(false) still returns all 12 items.
		assertEquals(List.of("3", "4", "5"), shownIds(drinks));
		assertEquals(12, drinks.getItemList(false).size());

		SayUIChoiceInputReactorModel lookup = choice("{\"id\": \"t.look\", \"type\": 24, \"properties\": {\"search_bar\": \"1\", \"hide_on_lookup\": \"1\"}, "
				+ "\"choices\": [{\"id\": \"1\", \"label\": \"Apple juice\"}, {\"id\": \"2\", \"label\": \"Beer\"}, {\"id\": \"3\", \"label\": \"Apricot\"}]}", true);
		// With hide_on_lookup, no choice shows before a search. A selected choice does show, and
		// the search for ap adds both labels that contain it to the selected Beer.
		assertEquals(List.of(), shownIds(lookup));
		lookup.selectChoice("2");
		assertEquals(List.of("2"), shownIds(lookup));
		lookup.setSearchText("ap");
		assertEquals(List.of("1", "2", "3"), shownIds(lookup));
	}

	@Test
	public void sumToTargetNeedsNumbersThatMeetTheTotal() throws Exception {
		SayUIMultipleNumericReactorModel hours = new SayUIMultipleNumericReactorModel(section.getObject("diary.q3"), section, null);
		String[] typed = {"8", "six", "10"};
		// calculateSum has to run on the same array before validateAnswer. Here six is not a
		// number, so the total falls short of 24, while 8 + 6 + 10 = 24 passes.
		hours.calculateSum(typed);
		assertFalse(hours.validateAnswer(typed));
		assertEquals("Please fill in the fields for a total of 24", hours.getValidationErrorString());
		typed[1] = "6";
		hours.calculateSum(typed);
		assertTrue(hours.validateAnswer(typed));
	}

	@Test
	public void formsWithoutTheirOptionalProperties() throws Exception {
		// a numeric row without input_type is not range-checked; an item the section lacks keeps its visibility
		section.addReplaceObject(object("{\"id\": \"t.count\", \"class\": \"StringItem\", \"text\": \"Count\", \"properties\": {\"type\": \"numeric\"}}"));
		SayUIMultitypeInputReactorModel form = new SayUIMultitypeInputReactorModel(object("{\"id\": \"t.form\", \"type\": 9, \"items\": [{\"id\": \"t.count\"}, {\"id\": \"t.gone\"}]}"), section, null);
		Context context = RuntimeEnvironment.getApplication();
		// The row mirrors a form row as validateAnswer reads it: tagged with the item id, a
		// TableRow around a LinearLayout whose second child is the EditText.
		TableRow row = new TableRow(context);
		LinearLayout cells = new LinearLayout(context);
		cells.addView(new TextView(context));
		EditText count = new EditText(context);
		count.setText("5");
		cells.addView(count);
		row.addView(cells);
		row.setTag("t.count");
		assertTrue(form.validateAnswer(new ArrayList<TableRow>(List.of(row))));
		// t.gone is not in the section, and a null survey object is passed.
		form.checkAlternativeVisibility(null);
		assertFalse(form.getFormItems()[1].isExcluded);

		// a time without validity_type has no range, bounds or not
		section.addReplaceObject(object("{\"id\": \"t.time\", \"class\": \"DateInput\", \"mode\": 2, \"format\": \"HH:mm\", \"properties\": {\"validity_start\": \"09:00\", \"validity_end\": \"10:00\"}}"));
		SayUIDateTimeInputReactorModel time = new SayUIDateTimeInputReactorModel(object("{\"id\": \"t.when\", \"type\": 9, \"items\": [{\"id\": \"t.time\"}]}"), section, null);
		// Without validity_type no time window is checked, so the current time passes.
		assertTrue(time.validateAnswer(new Date()));
	}

	@Test
	public void markupKeepsBoldItalicAndTheFontColourOnly() throws Exception {
		// removeHtml drops the paragraph tags and every attribute except the font's color.
		assertEquals("<b>Hi</b> <i>you</i> <font color=\"red\">there</font>",
				text("about_you.q1").removeHtml("<p><b class=\"x\">Hi</b> <i style=\"y\">you</i> <font class=\"z\" color=\"red\">there</font></p>"));
	}
}
