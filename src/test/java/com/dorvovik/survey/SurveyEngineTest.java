/*
 * Drives the survey engine directly after a login, without the SayUI question screens. Each test
 * starts a survey through the survey handler of the LumiCompassLib plugin, feeds it answer
 * packets, and checks the question shown, what the server received, and the handler's saved state.
 * Setup turns on bare screens, so each shown object gets a plain view whose object id the current
 * view controller reports. Helpers build composite answers and filter the server's packets by id,
 * and answer saves then advances as a Next tap would. The last two tests call the expression
 * evaluator and the date plugin without showing anything.
 */
package com.dorvovik.survey;

import static com.dorvovik.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.TestApp;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.ui.controller.Re4ctorViewController;
import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.lclib.reminders.LocalNotification;
import com.drabevan.lclib.reminders.LocalNotificationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The survey engine after a login at the stand-in server: routing, conditions, variables, functions, completion, pause and stop. */
@RunWith(RobolectricTestRunner.class)
public class SurveyEngineTest {

	@Rule
	public TestApp app = new TestApp();

	ReactorController controller;
	ReactorSection main;
	SurveyHandler handler;
	Re4ctorViewController listScreen;

	@Before
	public void login() throws Exception {
		app.startServer();
		app.launch(null);
		controller = app.controller;
		// Must come before login, so the survey list and every question are built by the bare
		// factory.
		app.bareScreens();
		main = app.login();
		handler = ((LumiCompassLibPlugin) controller.getRegisteredPlugin(LumiCompassLibPlugin.class)).getSurveyHandler();
		// Kept so tests can check by identity that ending, pausing or stopping a survey returns to
		// this same screen.
		listScreen = controller.uiController.getCurrentViewController();
		assertEquals("survey_list", listScreen.getObject().objectId);
	}

	SurveyInstance survey() {
		return (SurveyInstance) handler.getCurrentSurveyInstance();
	}

	String shownQuestion() {
		// The engine and the screen must agree: the object on screen is the question the instance
		// says is showing.
		assertEquals(survey().getCurrentlyShowingQuestion().getMainAnswerId(), controller.uiController.getCurrentViewController().getObject().objectId);
		return survey().getCurrentlyShowingQuestion().getMainAnswerId();
	}

	/** As the question screens do on Next. */
	void answer(AnswerPacket answer) {
		survey().saveAnswer(answer);
		// Saving first lets routing and conditions read this answer; next takes the question
		// object, looked up in main by the answer's id.
		survey().next(main.getObject(answer.answerId));
	}

	/**
	 * Pairs ids and values, e.g. composite("q", "a", "1", "b", "2") gives q with sub-answers a=1
	 * and b=2; an odd trailing id is dropped by the integer division.
	 */
	static AnswerPacket composite(String questionId, String... idsAndValues) {
		AnswerPacket[] sub = new AnswerPacket[idsAndValues.length / 2];
		for (int i = 0; i < sub.length; i++) {
			sub[i] = new AnswerPacket("main", idsAndValues[2 * i], idsAndValues[2 * i + 1]);
		}
		return new AnswerPacket("main", questionId, sub);
	}

	static AnswerPacket q1(String work, String sport) {
		// Only work and sport vary; sleep, the empty action and the type stay fixed, so tests
		// steer routing through these two values.
		return composite("diary.q1", "work", work, "sleep", "7", "sport", sport, "action", "", "type", "multitype");
	}

	static final AnswerPacket Q2 = composite("diary.q2", "mood", "calm", "sportname", "tennis", "type", "multiple_text");

	List<JSONObject> received(String id) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject packet : app.server.getReceivedPackets()) {
			if (id.equals(packet.optString("id"))) {
				result.add(packet);
			}
		}
		return result;
	}

	@Test
	public void surveyAnsweredToTheEndReachesTheServer() throws Exception {
		assertTrue(handler.startSurvey("diary", main));
		assertEquals("diary.q1", shownQuestion());
		// Back is off on the first question and on from the second.
		assertTrue(survey().isBackButtonDisabled());
		AnswerPacket q1 = q1("8", "1");
		answer(q1);
		assertEquals("diary.q2", shownQuestion());
		assertFalse(survey().isBackButtonDisabled());
		// With sport 1, the if of sportname holds.
		assertTrue(survey().evaluateAndOrExpression(main.getObject("diary.sportname").getProperty("if")));
		answer(Q2);
		assertEquals("diary.q3", shownQuestion());
		AnswerPacket q3 = composite("diary.q3", "h_work", "8", "h_family", "6", "h_rest", "10", "type", "multiple_text", "h_total", "24");
		answer(q3);
		assertEquals("diary.q4", shownQuestion());
		AnswerPacket q4 = new AnswerPacket("main", "diary.q4", new Date(1800000000000L));
		answer(q4);

		// Answering the last question ends the instance and returns to the list screen.
		assertNull(handler.getCurrentSurveyInstance());
		assertSame(listScreen, controller.uiController.getCurrentViewController());
		waitFor(() -> received("diary").size() == 1);
		// The entry is one composite of the four answers in the order given, compared as JSON
		// text.
		assertEquals(new AnswerPacket("main", "diary", new AnswerPacket[] {q1, Q2, q3, q4}).toJson().toString(), received("diary").get(0).toString());
		assertTrue(System.currentTimeMillis() - handler.getRespondentState().getLatestEntryDate("diary").getTimeInMillis() < 60000);
		// Sending an entry does not mark diary completed, unlike the one-time survey below.
		assertFalse(handler.isSurveyCompleted("diary"));

		// reminders activated again: each interval date passed if='reminderms() > 0', which the LC plugin resolves
		List<LocalNotification> reminders = LocalNotificationManager.getInstance().getScheduledLocalNotifications();
		// Each scheduled reminder belongs to diary and fires between 8 and 21 o'clock.
		assertEquals(20, reminders.size());
		for (LocalNotification reminder : reminders) {
			assertEquals("diary", reminder.getSurveyId());
			int hour = reminder.getFireDate().get(Calendar.HOUR_OF_DAY);
			assertTrue(hour >= 8 && hour <= 21);
		}
	}

	@Test
	public void routingByActionAnswerConditionsAndBack() throws Exception {
		handler.startSurvey("diary", main);
		// Work 0 and sport 0: the sportname condition fails and q3 is skipped.
		answer(q1("0", "0"));
		assertFalse(survey().evaluateAndOrExpression(main.getObject("diary.sportname").getProperty("if")));
		answer(Q2);
		// q3 holds only if q1.work > 0
		assertEquals("diary.q4", shownQuestion());
		// Back from q4 returns to q2, the question actually shown before it, not to the skipped
		// q3.
		survey().previous(main.getObject("diary.q4"), false);
		assertEquals("diary.q2", shownQuestion());
		survey().previous(main.getObject("diary.q2"), false);
		assertEquals("diary.q1", shownQuestion());
		// an action button sets actionanswer<qid>; q1's routing then leads to q4
		survey().setVariable("actionanswerq1", "ill", true);
		answer(q1("8", "1"));
		assertEquals("diary.q4", shownQuestion());
		// A null date still counts as an answer and ends the survey.
		answer(new AnswerPacket("main", "diary.q4", (Date) null));
		waitFor(() -> received("diary").size() == 1);
		// The entry holds two answers, although four answers were given along the way.
		assertEquals(2, received("diary").get(0).getJSONArray("answers").length());
	}

	@Test
	public void pauseResumesWhereLeftAndStopForgets() throws Exception {
		handler.startSurvey("diary", main);
		answer(q1("8", "0"));
		// Pausing drops the current instance and returns to the list; the next start resumes it.
		main.invokeTarget("__userpause", controller.getCurrentUI());
		assertNull(handler.getCurrentSurveyInstance());
		assertSame(listScreen, controller.uiController.getCurrentViewController());

		handler.startSurvey("diary", main);
		assertEquals("diary.q2", shownQuestion());
		// The resumed survey still holds q1's work value of 8.
		assertEquals("8", survey().getAnswer("diary.q1").getAnswerPacketWithObjectId("work").inputAnswer);
		survey().previous(main.getObject("diary.q2"), false);
		assertEquals("diary.q1", shownQuestion());
		main.invokeTarget("__userstop", controller.getCurrentUI());
		assertSame(listScreen, controller.uiController.getCurrentViewController());

		// After a stop the survey starts over with no stored answers.
		handler.startSurvey("diary", main);
		assertEquals("diary.q1", shownQuestion());
		assertNull(survey().getAnswer("diary.q1"));
		main.invokeTarget("__userstop", controller.getCurrentUI());
		// Stopping neither records an entry date nor sends anything.
		assertNull(handler.getRespondentState().getLatestEntryDate("diary"));
		assertTrue(received("diary").isEmpty());
	}

	@Test
	public void oneTimeSurveyIsTakenOnce() throws Exception {
		assertTrue(handler.startSurvey("welcome", main));
		answer(composite("welcome.q1", "name", "Anna", "type", "multiple_text"));
		assertTrue(handler.isSurveyCompleted("welcome"));
		// Once completed, welcome cannot start again and leaves no instance; an unknown survey id
		// also gives false.
		assertFalse(handler.startSurvey("welcome", main));
		assertNull(handler.getCurrentSurveyInstance());
		assertFalse(handler.startSurvey("nosuchsurvey", main));
	}

	@Test
	public void expressionsAndFunctionsThroughPlugins() throws Exception {
		handler.startSurvey("diary", main);
		survey().saveAnswer(q1("8", "1"));
		survey().setVariable("actionanswerq1", "ill", true);
		// Ids may carry the survey prefix or not, and and, or, not, && and parentheses mix in one
		// expression.
		assertTrue(survey().evaluateAndOrExpression("diary.q1.work = 8 and (q1.sport = 0 or actionanswerq1 = 'ill')"));
		assertTrue(survey().evaluateAndOrExpression("not q1.sport = 0 && q1.sleep <> ''"));
		// numbers compare as numbers, texts as texts
		assertFalse(survey().evaluateAndOrExpression("q1.work > 10"));
		assertTrue(survey().evaluateAndOrExpression("actionanswerq1 > 'abc'"));
		// a question alone holds once answered
		assertTrue(survey().evaluateAndOrExpression("q1.sleep"));
		// q2 has no saved answer here, so it does not hold.
		assertFalse(survey().evaluateAndOrExpression("q2"));
		// An incomplete or unknown-function expression evaluates to false.
		assertFalse(survey().evaluateAndOrExpression("q1.work >"));
		assertFalse(survey().evaluateAndOrExpression("nosuchfunction(1) = 1"));

		Map<String, Object> inData = new HashMap<String, Object>();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(1234);
		inData.put("reminder_time", time);
		// reminderms reads the reminder_time calendar from the data passed in and gives its
		// milliseconds, 1234 here.
		assertTrue(new ExpressionResolver(survey().expressionEvaluator).evaluateExpression("reminderms() = 1234", inData));
		// A time string resolves to itself.
		assertEquals("22:00", survey().expressionEvaluator.resolveFunction("22:00", true, null).getValueStr());
	}

	@Test
	public void reminderDefinitionsAndDates() throws Exception {
		SurveyReminder reminder = ((CompassSurveyObject) main.getObject("diary")).getSurveyReminders()[0];
		// The intervals are built once and the same array is returned afterwards.
		assertSame(reminder.getReminderIntervals(), reminder.getReminderIntervals());
		// Cloning the element gives independent intervals: setting 60 on the copy leaves the
		// original at 86400.
		SurveyReminder copy = new SurveyReminder((com.dorvovik.bxml.BinaryXmlElement) reminder.getBinaryXmlElement().clone());
		copy.getReminderIntervals()[0].setFrequency("60");
		assertEquals("86400", reminder.getReminderIntervals()[0].getFrequency());
		assertEquals("60", copy.getReminderIntervals()[0].getFrequency());
		assertEquals("08:00", copy.getReminderIntervals()[0].getFromHour());
		assertTrue(reminder.isPlaySound());
		assertNull(reminder.getIf());

		DateTimeHandler dates = (DateTimeHandler) controller.getRegisteredPlugin(DateTimeHandler.class);
		Calendar c = Calendar.getInstance();
		// Three accepted forms: a date with time, a time alone that falls on today, and epoch
		// milliseconds; an out-of-range date or an empty string gives null.
		c.setTime(dates.dateFromDateString("2027-03-01 08:30"));
		assertEquals(8, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
		c.setTime(dates.dateFromDateString("22:00"));
		assertEquals(22, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
		assertEquals(1234567890123L, dates.dateFromDateString("1234567890123").getTime());
		assertNull(dates.dateFromDateString("2027-13-45"));
		assertNull(dates.dateFromDateString(""));
	}
}
