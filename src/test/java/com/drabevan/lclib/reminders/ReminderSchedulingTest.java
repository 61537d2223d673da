/*
 * Checks the fire dates LumiCompassReminderManager computes from a survey's reminders XML, with no
 * UI involved. setUp builds a bare section with the id main and a SurveyHandler whose respondent
 * state reports lastEntry as the latest entry. schedule wraps the XML in a survey, activates it
 * and reads the dates back from the manager. The manager is renewed only in setUp, so consecutive
 * schedule calls within one test depend on activation replacing the survey's earlier reminders;
 * the asserted counts of 20, 20 and 0 in sequence show that it does.
 */
package com.drabevan.lclib.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorSection;
import com.dorvovik.survey.CompassSurveyObject;
import com.dorvovik.survey.RespondentState;
import com.dorvovik.survey.SurveyHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The dates LumiCompassReminderManager schedules for a survey's reminders. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSchedulingTest {

	/**
	 * One hour in milliseconds; frequencies in the XML are in seconds, so frequency='3600' is one
	 * HOUR apart.
	 */
	static final long HOUR = 3600000;

	ReactorSection section;
	SurveyHandler handler;
	/**
	 * Stays null until a test sets it, which stands for a respondent with no entry yet.
	 */
	Calendar lastEntry;

	@Before
	public void setUp() throws Exception {
		Re4ctorApplication app = (Re4ctorApplication) RuntimeEnvironment.getApplication();
		app.initRe4ctor();
		ReminderFlowTest.freshManager();
		section = new ReactorSection(app.reactorController, new JSONObject("{\"id\": \"main\"}"));
		handler = new SurveyHandler(new RespondentState() {
			@Override
			public Calendar getLatestEntryDate(String surveyId) {
				return lastEntry;
			}
		});
	}

	/** Activates the survey's reminders (XML inside reminders) and gives the scheduled fire dates. */
	List<Calendar> schedule(String stopPublish, String reminders) throws Exception {
		// The reminders reach the survey as one XML string; stop_publish is added only when given,
		// so null means no end to publishing.
		JSONObject entry = new JSONObject().put("id", "s").put("reminders", "<reminders>" + reminders + "</reminders>");
		if (stopPublish != null) {
			entry.put("stop_publish", stopPublish);
		}
		CompassSurveyObject survey = new CompassSurveyObject(entry);
		// The survey is put into the section so that activating by the id "s" later finds it
		// there.
		section.addReplaceObject(survey);
		LumiCompassReminderManager.activateReminders(survey, section, handler);
		List<Calendar> dates = new ArrayList<Calendar>();
		for (LocalNotification ln : LocalNotificationManager.getInstance().getScheduledLocalNotifications()) {
			dates.add(ln.getFireDate());
		}
		return dates;
	}

	static List<String> format(List<Calendar> dates) {
		List<String> result = new ArrayList<String>();
		for (Calendar date : dates) {
			// Formatted in the default time zone, the same zone the XML's times are read in;
			// Locale.US keeps the digits and separators fixed.
			result.add(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date.getTime()));
		}
		return result;
	}

	@Test
	public void windowWrappingMidnightUpToTheInclusiveEndDate() throws Exception {
		// Every 4 hours (14400 s) inside a window that wraps midnight. On the 10th, 00:00 and
		// 04:00 fall inside, 08:00 to 20:00 fall outside and 22:00 is inside; the 11th repeats
		// 02:00, 06:00 and 22:00. Nothing falls on the 12th because end_date includes the whole of
		// the 11th.
		List<Calendar> dates = schedule(null, "<reminder title='t' text='x' start_date='2030-01-10' end_date='2030-01-11'>"
				+ "<interval from_hour='22:00' to_hour='07:00' frequency='14400' ignore_last_entry_time='1'/></reminder>");
		assertEquals(Arrays.asList("2030-01-10 00:00", "2030-01-10 04:00", "2030-01-10 22:00",
				"2030-01-11 02:00", "2030-01-11 06:00", "2030-01-11 22:00"), format(dates));
		// activated by its survey id, the section's survey gets them again
		LocalNotificationManager.getInstance().cancelAllLocalNotifications();
		LumiCompassReminderManager.activateReminders("s", section, handler);
		assertEquals(6, LocalNotificationManager.getInstance().getScheduledLocalNotifications().size());
	}

	@Test
	public void dayWindowStopPublishAndSingularDates() throws Exception {
		// Every 5 hours (18000 s) from 08:00 gives 08:00, 13:00 and 18:00 on the 10th. The
		// singular date in 2020 is already past and is dropped, while 10:00 on the 11th comes
		// before stop-publish and stays.
		List<Calendar> dates = schedule("2030-01-11 12:00", "<reminder title='t' text='x' start_date='2030-01-10'>"
				+ "<interval from_hour='08:00' to_hour='21:00' frequency='18000' ignore_last_entry_time='1'/>"
				+ "<singular date='2030-01-11 10:00'/><singular date='2030-01-11 13:00'/><singular date='2020-01-01 10:00'/></reminder>");
		// 23:00 is past the window: the next day's 08:00; 13:00 on the 11th is after stop-publish
		assertEquals(Arrays.asList("2030-01-10 08:00", "2030-01-10 13:00", "2030-01-10 18:00", "2030-01-11 08:00",
				"2030-01-11 10:00"), format(dates));
	}

	@Test
	public void alignedToTheLastEntryAndCappedAtTwenty() throws Exception {
		// Without ignore_last_entry_time, the dates are aligned to the latest entry.
		String hourly = "<reminder title='t' text='x'><interval frequency='3600'/></reminder>";
		long before = System.currentTimeMillis();
		List<Calendar> dates = schedule(null, hourly);
		// no entry yet: one frequency after now
		assertTrue(dates.get(0).getTimeInMillis() >= before + HOUR && dates.get(0).getTimeInMillis() <= System.currentTimeMillis() + HOUR);

		lastEntry = Calendar.getInstance();
		// Entry at now − 150 min: entry + 1 h and + 2 h are already past (−90 and −30 min), so the
		// first date is entry + 3 h, 30 minutes from now.
		lastEntry.setTimeInMillis(before - 150 * 60000);
		dates = schedule(null, hourly);
		// An hourly reminder with no end is cut at 20 dates.
		assertEquals(20, dates.size());
		for (int i = 0; i < dates.size(); i++) {
			// the first whole frequency after the entry that is still to come: entry + 3 h
			assertEquals(lastEntry.getTimeInMillis() + (3 + i) * HOUR, dates.get(i).getTimeInMillis());
		}
	}

	@Test
	public void thenAndElseDecideEachDate() throws Exception {
		// Tomorrow is computed at run time, so the expected first date never goes stale.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime());
		// The if holds for these dates and then='skiptoday' drops every date left today, so the
		// first date kept is tomorrow at 00:00.
		List<Calendar> dates = schedule(null, "<reminder title='t' text='x'><interval frequency='3600' ignore_last_entry_time='1'"
				+ " if='reminderms() > 0' then='skiptoday'/></reminder>");
		assertEquals(20, dates.size());
		assertEquals(day + " 00:00", format(dates).get(0));

		// a false if keeps a date only through else='show'; the top-level if decides the whole reminder
		assertEquals(20, schedule(null, "<reminder title='t' text='x'><interval frequency='3600' if='reminderms() &lt; 0' else='show'/></reminder>").size());
		// The if on the reminder element is false, so even the singular date is not scheduled.
		assertEquals(0, schedule(null, "<reminder title='t' text='x' if='reminderms() &lt; 0'><interval frequency='3600'/>"
				+ "<singular date='2030-01-11 10:00'/></reminder>").size());
		// skip rejects every date: the pass cap (150) ends the loop
		assertEquals(0, schedule(null, "<reminder title='t' text='x'><interval frequency='60' if='reminderms() > 0' then='skip'/></reminder>").size());
	}
}
