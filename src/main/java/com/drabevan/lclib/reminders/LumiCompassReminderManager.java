package com.drabevan.lclib.reminders;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.dorvovik.Console;
import com.dorvovik.ReactorSection;
import com.dorvovik.bxml.BinaryXmlElement;
import com.dorvovik.content.ContentObject;
import com.dorvovik.survey.CompassSurveyObject;
import com.dorvovik.survey.DateTimeHandler;
import com.dorvovik.survey.ErrorReporter;
import com.dorvovik.survey.ExpressionResolver;
import com.dorvovik.survey.SurveyExpressionEvaluator;
import com.dorvovik.survey.SurveyHandler;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.survey.SurveyReminder;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class handles all surveyreminders.
 */
public class LumiCompassReminderManager {


	/**
	 * Maximum number of dates scheduled per reminder interval in one activation.
	 */
	private static int REMINDER_LIMIT = 20;

	
	/**
	 * Returns an array of surveyobjects that hold all their compiled (text-parts) of toplevel
	 * reminder elements. Also resolves reminder expressions in intervals and one-time reminders.
	 * The reason for this is really that handling infinite interval dates is kind of difficult,
	 * so I'm evaluating all the expressions upfront and storing them as static values.
	 * This is probably not optimal as it really only needs to be done one time but this code is
	 * only run in connection with a survey entry so the biggest usecase will still be fast.
	 */
	private static SurveyReminder[] getCompiledReminders(CompassSurveyObject cso, ReactorSection rs, SurveyExpressionEvaluator see) {

		SurveyReminder[] reminderArray = cso.getSurveyReminders();

		SurveyReminder[] compiledReminders= new SurveyReminder[reminderArray.length];

		for (int i = 0; i < reminderArray.length; i++) {

			SurveyReminder sr = reminderArray[i];

			// Works on a clone of the element, so writing resolved values below leaves the
			// survey's own reminder definitions untouched and they are evaluated again on every
			// call.
			SurveyReminder reminder = new SurveyReminder((BinaryXmlElement)sr.getBinaryXmlElement().clone());
			compiledReminders[i] = reminder;

			CharSequence titleSpan = rs.getCompiledText(reminder.getTitle());
			CharSequence textSpan = rs.getCompiledText(reminder.getText());	
			
			SurveyExpressionEvaluator.OperandValue startOperandValue = see.resolveFunction(reminder.getStartDate(), true, null);
			String startTextValue = startOperandValue == null ? null : startOperandValue.getValueStr();

			SurveyExpressionEvaluator.OperandValue endOperandValue = see.resolveFunction(reminder.getEndDate(), true, null);
			String endTextValue = endOperandValue == null ? null : endOperandValue.getValueStr();
			

			reminder.setCompassSurveyId(cso.getSurveyId());
			reminder.setSurveyObjectId(cso.getObjectId());
			reminder.setTitle(titleSpan == null ? "" : titleSpan.toString());
			reminder.setText(textSpan == null ? "" : textSpan.toString());
			reminder.setStartDate(startTextValue == null ? "" : startTextValue);
			reminder.setEndDate(endTextValue == null ? "" : endTextValue);

			// Run throw interval reminders handling any funcs and store them in reminder
			SurveyReminder.ReminderInterval[] intervals = reminder.getReminderIntervals();

			for (int j = 0; j < intervals.length; j++) {

				SurveyExpressionEvaluator.OperandValue fromHourOpv = see.resolveFunction(intervals[j].getFromHour(), true, null);
				String fromHourOpvValue = fromHourOpv.getValueStr();
				SurveyExpressionEvaluator.OperandValue toHourOpv = see.resolveFunction(intervals[j].getToHour(), true, null);
				String toHourOpvValue = toHourOpv.getValueStr();

				SurveyExpressionEvaluator.OperandValue frequencyOpv = see.resolveFunction(intervals[j].getFrequency(), true, null);
				String frequencyOpvValue = frequencyOpv.getValueStr();

				reminder.getReminderIntervals()[j].setFromHour(fromHourOpvValue == null ? "" : fromHourOpvValue);
				reminder.getReminderIntervals()[j].setToHour(toHourOpvValue == null ? "" : toHourOpvValue);
				reminder.getReminderIntervals()[j].setFrequency(frequencyOpvValue == null ? "" : frequencyOpvValue);

			}

			// Run throw singular reminders handling any funcs and store them in reminder
			SurveyReminder.SingularReminder[] singularReminders = reminder.getSingularReminders();


			for (int j=0; j<singularReminders.length; j++) {

				// We need real values for all date expressions
				SurveyExpressionEvaluator.OperandValue dateOpv = see.resolveFunction(
						singularReminders[j].getDate(), true, null);
				String dateOpvValue = dateOpv.getValueStr();
				reminder.getSingularReminders()[j].setDate(dateOpvValue == null ? "" : dateOpvValue);

			}


		}

		return compiledReminders;

	}

	/**
	 * Returns the calendar day of datePart with the time of day of timePart, e.g. a date plus a
	 * 22:00 time gives 22:00 on that date. Both calendars are overwritten, so callers pass scratch
	 * instances.
	 */
	private static Date combineDateAndTime(Date datePart, Date timePart, Calendar dateCal, Calendar timeCal) {

		dateCal.setTime(datePart);
		timeCal.setTime(timePart);

		dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
		dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
		dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
		dateCal.set(Calendar.MILLISECOND, timeCal.get(Calendar.MILLISECOND));

		return dateCal.getTime();

	}

	/**
	 * Deactivates all scheduled reminders for this reminder/survey by un-scheduling local notifications
	 * @param surveyId
	 */
	public static void deactivateReminders(String surveyId, ReactorSection rs) {

		// Delete all local notifications
		LocalNotificationManager.getInstance().cancelLocalNotifications(surveyId, rs.getId());
		
	}


	/**
	 * With no if-expression, the reminder is always kept. Otherwise reminder_time is passed to the
	 * expression as a Calendar. A true result keeps it unless a then-function says otherwise, and
	 * a false result drops it unless an else-function says otherwise.
	 */
	private static boolean evaluateIfExpression(String ifExpression, String thenFunc, String elseFunc, Calendar reminderDate, CompassSurveyObject cso, SurveyHandler sh, SurveyExpressionEvaluator see) {

		HashMap<String,Object> inData = new HashMap<String,Object>();
		inData.put("reminder_time", reminderDate);

		if (ifExpression != null) {

			if (new ExpressionResolver(see).evaluateExpression(ifExpression, inData)) {

				if (thenFunc != null) {
					return resolveThenElseFunction(thenFunc, reminderDate);
				}

				return true;

			}
			else {
				if (elseFunc != null)
					return resolveThenElseFunction(elseFunc, reminderDate);
			}

			// Will return false here, no reminder
			return false;

		}

		return true;


	}

	/**
	 * Decides the outcome of a then/else function. "show" and any unknown name keep the reminder,
	 * "skip" drops it, and "skiptoday" drops it only when reminderDate falls on today's date.
	 */
	private static boolean resolveThenElseFunction(String funcStr, Calendar reminderDate) {

		if (funcStr.equals("show")) {

			return true;

		}

		if (funcStr.equals("skiptoday")) {

			// Compare with reminderDate
			Calendar todayAtReminderTime = Calendar.getInstance();
			// Places reminderDate's time of day on today's date, so the comparison is equal only
			// when reminderDate is today.
			todayAtReminderTime.set(Calendar.HOUR_OF_DAY, reminderDate.get(Calendar.HOUR_OF_DAY));
			todayAtReminderTime.set(Calendar.MINUTE, reminderDate.get(Calendar.MINUTE));
			todayAtReminderTime.set(Calendar.SECOND, reminderDate.get(Calendar.SECOND));
			todayAtReminderTime.set(Calendar.MILLISECOND, reminderDate.get(Calendar.MILLISECOND));

			if (todayAtReminderTime.compareTo(reminderDate) != 0) {

				return true;

			}
			else {

				// Return false, skip this reminder
				return false;

			}

		}

		if (!funcStr.equals("skip")) {

			// Any unknown functions are treated the same way as show
			return true;

		}

		// Skip explicitly
		return false;

	}


	/**
	 * Returns a set of remindersdates
	 * @param cso survey object
	 * @param rs section
	 */
	private static List<Calendar> getNextReminderDates(SurveyReminder sr, SurveyReminder.ReminderInterval reminderInterval, Calendar baseCalendar, CompassSurveyObject cso, SurveyHandler sh, ReactorSection rs, SurveyExpressionEvaluator see) {

		List<Calendar> returnDates = new LinkedList<Calendar>();

		Date stopPublishDate = cso.getStopPublish();
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		DateTimeHandler dth = (DateTimeHandler)rs.getReactorController().getRegisteredPlugin(DateTimeHandler.class);
		Date fromDate = dth.dateFromDateString(sr.getStartDate());
		Date toDate = dth.dateFromDateString(sr.getEndDate());

		int frequency;
		try {
			frequency = Integer.valueOf(reminderInterval.getFrequency());
		}
		catch (NumberFormatException nfe) {

			return returnDates;

		}

		// Frequency is given in seconds, so "3600" becomes 3600000 ms, one hour. As an int, the
		// millisecond value holds only up to 2147483 seconds. A non-numeric frequency or zero
		// yields no dates.
		frequency = frequency * 1000;

		if (frequency == 0)
			return returnDates;


		// Use this as base calendar that can be iterated
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(baseCalendar.getTime());

		Calendar lastEntryCalendar = sh.getRespondentState().getLatestEntryDate(cso.getSurveyId());
		Date todayFromHour = dth.dateFromDateString(reminderInterval.getFromHour());
		Date todayToHour = dth.dateFromDateString(reminderInterval.getToHour());

		boolean defaultValue = rs.getReactorController().getReactorConfig().reminderIgnoreLastEntryTimeDefault;
		if (reminderInterval.getBinaryXmlElement().getBooleanAttribute("ignore_last_entry_time", defaultValue)) {

			// With ignore_last_entry_time, intervals start at midnight of the base day regardless
			// of the last entry.
			fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
			fromCalendar.set(Calendar.MINUTE, 0);
			fromCalendar.set(Calendar.SECOND, 0);
			fromCalendar.set(Calendar.MILLISECOND, 0);

		}
		else if (lastEntryCalendar != null) {

			// There should be one, check when the next reminder should be adjusted to
			 // This will be the first date that after last entry AND after current date that is divisible
			 // by frequency.

			long lastentrydatemillis = lastEntryCalendar.getTimeInMillis();
			// Aligns the start to last entry + k × frequency. E.g. last entry 10:00, frequency 1
			// h, now 12:30: futureMillis is 1.5 h, rounded up to 2 multiples, so the start is
			// 12:00, and the before-base check in the loop then advances it. If now is still
			// before last entry + one frequency, that point itself is used.
			long firstAfterLastEntryMillis = (lastentrydatemillis + frequency);

			long futureMillis = System.currentTimeMillis() - firstAfterLastEntryMillis;

			if (futureMillis > 0) {

				 long multiples = futureMillis / frequency;
				 long rest = futureMillis % frequency;
				 if (rest != 0)
					 multiples++;

				 // Calculate offset based on multiples of frequency
				 fromCalendar.setTimeInMillis(lastEntryCalendar.getTimeInMillis() + (multiples * frequency));

			}
			else {

				 fromCalendar.setTimeInMillis(firstAfterLastEntryMillis);
			}

		}
		else
		{

			// No information about a previous entry, start one frequency after the base time

			fromCalendar.setTimeInMillis(baseCalendar.getTimeInMillis() + frequency);

		}


		// Don't start before the reminder start date
		if (fromDate != null) {
			start.setTime(fromDate);

			if (fromCalendar.before(start)) {
				// Set calendar back to from date
				fromCalendar.setTime(start.getTime());
			}

		}

		String ifString = reminderInterval.getIf();
		String thenString = reminderInterval.getThen();
		String elseString = reminderInterval.getElse();
		
		Calendar fromHourCalendar = Calendar.getInstance();
		Calendar toHourCalendar = Calendar.getInstance();
		Calendar scratchDateCal = (Calendar)fromHourCalendar.clone();
		Calendar scratchTimeCal = (Calendar)fromHourCalendar.clone();

		int tries = 0;
		int loops = 0;
		
		// tries counts dates added, up to REMINDER_LIMIT. loops counts every pass, including
		// skipped or shifted dates, and stops after 150, so a window or if-expression that rejects
		// every date cannot spin forever.
		while (tries < REMINDER_LIMIT) {

			// Some kind of endless loop protection
			loops++;
			if (loops > 150) {

				// there are problem with setting the from-hour and to-hour properly
				ErrorReporter.reportSurveyLogicProblem("Safe guard for interval reminders triggered at reminder time " + fromCalendar.getTime() + ", could not schedule all reminders for survey " + cso.getSurveyId() + ", consider lowering frequency or modifying interval if statement.");

				break;

			}

			tries++;


			// Ensure not passed todate, we have only one check here, eg if we happen to run into an execution
			// limit we may stop before iterating past todate.
			if (toDate != null) {
				// See if returndate is already set past the end date
				end.setTime(toDate);
				// The end date is inclusive: scheduling stops only once a date lies more than one
				// day after toDate.
				end.add(Calendar.DAY_OF_YEAR, 1);
				if (fromCalendar.after(end)) {
					// We're past the selected enddate, stop scheduling dates.
					break;
				}
			}
					
			// Ensure not passed stop publish date
			if (stopPublishDate != null && fromCalendar.getTime().after(stopPublishDate)) {
				break;
			}
			
			

			if (todayFromHour != null && todayToHour != null) {
				// Now, since starttime might be later during the day and totime earlier during the day
				// we really need to combine the selected day in fromCal and combine with the fromtime and totime
				// partial dates.
				// If todate is really later in the day than fromdate, assume fromdate and todate is same day.
				// If todate is earlier then fromdate, assume todate is the day after fromdate.

				fromHourCalendar.setTime(
						combineDateAndTime(fromCalendar.getTime(), todayFromHour, scratchDateCal, scratchTimeCal));
				toHourCalendar.setTime(
						combineDateAndTime(fromCalendar.getTime(), todayToHour, scratchDateCal, scratchTimeCal));

				// Window wraps past midnight, e.g. 22:00 to 07:00. A date in the gap between
				// today's to-hour and from-hour moves to today's from-hour; dates inside either
				// part are kept.
				if (fromHourCalendar.after(toHourCalendar)) {
					// Eg from 22:00 to 07:00, fromHour is an earlier date than toHour

					if (fromCalendar.after(toHourCalendar) && fromCalendar.before(fromHourCalendar)) {
						// We're between the in-between, eg after todate of yesterday but before fromdate of today
						// Move from to next day
						fromCalendar.setTime(fromHourCalendar.getTime());
					}

				}
				else {
					// Eg from 7:00 to 22:00, fromHour is earlier date than toHour
					// This is the normal case

					if (toHourCalendar.before(fromCalendar)) {

						// Past today's to-hour, move to the from-hour of the next day
						fromCalendar.setTime(fromHourCalendar.getTime());
						// Past today's to-hour, continue at the next day's from-hour. end was set
						// above whenever toDate is non-null, so the check below compares against
						// the inclusive end.
						fromCalendar.add(Calendar.DAY_OF_YEAR, 1);

						// If we progress past todate, stop
						if (toDate != null && fromCalendar.after(end)) {

							break;

						}

					}

					// Before today's from-hour, wait until it.
					if (fromCalendar.before(fromHourCalendar)) {

						fromCalendar.setTime(fromHourCalendar.getTime());

					}

				}

			}

			
			// Schedule our first shot
			if (fromCalendar.before(baseCalendar)) {
				
				// Dates before the base time are stepped forward one frequency, and these passes
				// do not count as tries.
				fromCalendar.setTimeInMillis(fromCalendar.getTimeInMillis() + frequency);
				tries = 0;
				continue;
				
			}

			// Undoes the increment at the top of the loop, so a date rejected by the if-expression
			// does not use up one of the REMINDER_LIMIT slots. Only the loops cap bounds these
			// passes.
			if (!evaluateIfExpression(ifString, thenString, elseString, fromCalendar, cso, sh, see)) {

				// Found a if-expr that eval to false, will not add anything.
				// Also, acc to new spec we have to lower the tries for how many
				// iterations we're allowed to make for this interval.
				fromCalendar.setTimeInMillis(fromCalendar.getTimeInMillis() + frequency);

				// The loop counter above guards against running on infinitely
				tries = Math.max(0, tries-1);

				continue;


			}

			// If past this point, a new returndate has been added.
			System.out.println("Adding date " + fromCalendar.getTime());
			// A fresh Calendar is stored per date, since fromCalendar keeps being advanced.
			Calendar newReturnDateCal = Calendar.getInstance();
			newReturnDateCal.setTime(fromCalendar.getTime());
			returnDates.add(newReturnDateCal);

			// Continue with next date

			fromCalendar.setTimeInMillis(fromCalendar.getTimeInMillis() + frequency);

		}

		
		return returnDates;

	}
	
	/**
	 * Texts and flags come from the reminder; alwaysShow comes from the individual interval or
	 * singular entry.
	 */
	private static void setLocalNotificationSettings(LocalNotification ln, SurveyReminder sr, SurveyReminder.SubReminder subReminder) {
		
		ln.setAlertBody(sr.getText());
		ln.setAlertTitle(sr.getTitle());
		ln.setNotificationType(sr.getType());
		ln.setPlaySound(sr.isPlaySound());
		ln.setVibrate(sr.isVibrate());
		ln.setAlwaysShow(subReminder.getAlwaysShow());
		
	}
	
	/**
	 * 
	 * Generates and activates local notification-alarms otherwise alarms based on the "reminders"-element
	 * in the survey xml.
	 */
	public static void activateReminders(CompassSurveyObject cso, ReactorSection rs, SurveyHandler sh) {
		LocalNotificationBatch batch = new LocalNotificationBatch();

		Date stopPublish = cso.getStopPublish();
		String surveyId = cso.getSurveyId();

		Calendar currentDate = Calendar.getInstance();
		sh.currentSurveyObject = cso; // Save current survey object in the handler here...

		// Cancel any existing reminders, if called when completing a survey we don't want the current survey
		// reminder to be re-scheduled.

		deactivateReminders(surveyId, rs);

				
		// Cancellation has already run, so a completed one-time survey ends with no notifications.
		// Repeated activation replaces earlier notifications rather than adding to them.
		if (cso.isOneTimeSurvey()) {
			
			// Avoid scheduling collect notifications for surveys that are already completed
			if (sh.isSurveyCompleted(surveyId))
				return;
			
		}
		
		SurveyInstance si = new SurveyInstance(cso, sh);
		si.reactorSection = rs; // Survey instance might not have been set at this point
		SurveyExpressionEvaluator see = new SurveyExpressionEvaluator(si);
		DateTimeHandler dth = (DateTimeHandler)rs.getReactorController().getRegisteredPlugin(DateTimeHandler.class);


		// We need to pre-resolve all funcs by the expression evaluator for various reminder statements
		// reminder_time in particular.
		SurveyReminder[] remindersArray = getCompiledReminders(cso, rs, see);


		// The top-level if of each reminder is evaluated with the current time as reminder_time.
		for (SurveyReminder reminderElement : remindersArray) {

			// Evaluate toplevel if statement
			if (!evaluateIfExpression(reminderElement.getIf(), reminderElement.getThen(), reminderElement.getElse(),
					Calendar.getInstance(), cso, sh, see)) {

				// If if expression fails, there will be no reminders to add. Just move on to the next.
				continue;

			}

			for (SurveyReminder.ReminderInterval reminderIntervalElement : reminderElement.getReminderIntervals()) {
				

				// First get the next reminder dates list, then schedule those
				
				List<Calendar> returnDates = getNextReminderDates(
						reminderElement, reminderIntervalElement, currentDate, cso, sh, rs, see);

				for (Calendar returnDate : returnDates) {

					LocalNotification ln = new LocalNotification();
					setLocalNotificationSettings(ln, reminderElement, reminderIntervalElement);
					ln.setFireDate(returnDate);
					ln.setSurveyId(surveyId);
					ln.setSectionId(rs.getId());
					Console.println("Scheduled interval reminder " + ln.getAlertBody() + " at " + ln.getFireDate().getTime().toString() + "!");
					batch.add(ln);

				}

			}


			for (SurveyReminder.SingularReminder singularReminderElement : reminderElement.getSingularReminders()) {

				// First check date element and parse it to a date object
				Date fireDate = null;
				
				if (singularReminderElement.getDate() != null && !singularReminderElement.getDate().equals("")) {
					
					fireDate = dth.dateFromDateString(singularReminderElement.getDate());
					
				}

				// Then check we have a resulting date and that it's in scheduled after current date

				if (fireDate == null) { // Protection for unparsable date string

					ErrorReporter.reportSurveyLogicProblem("Could not parse reminder date string: " + singularReminderElement.getDate() + " in survey " + cso.getSurveyId());

				}
				else if (fireDate != null) {

					// Ensure fireDate is not in the past and not after publish date that comes with survey
					Calendar returnDateCal = Calendar.getInstance();
					returnDateCal.setTime(fireDate);
					Calendar current = Calendar.getInstance();

					// Singular dates in the past or after stopPublish are dropped without a
					// report. Only unparsable or empty date strings are reported.
					if (!returnDateCal.before(current) && (stopPublish == null || !returnDateCal.getTime().after(stopPublish))) {

						if (evaluateIfExpression(singularReminderElement.getIf(), singularReminderElement.getThen(),
								singularReminderElement.getElse(), returnDateCal, cso, sh, see)) {

							LocalNotification ln = new LocalNotification();
							setLocalNotificationSettings(ln, reminderElement, singularReminderElement);
							ln.setFireDate(returnDateCal);
							ln.setSurveyId(surveyId);
							ln.setSectionId(rs.getId());
							Console.println("Scheduled singular reminder " + ln.getAlertBody() + " at " + ln.getFireDate().getTime().toString() + "!");
							batch.add(ln);

						}

					}

				}

			}

		}
		

		// Notifications from every reminder go out in one batch and are stored once.
		batch.schedule();
		sh.currentSurveyObject = null;
		
	}



	public static void activateReminders(String surveyId, ReactorSection rs, SurveyHandler sh) {

		// A null surveyId first cancels every notification, then reactivates each survey from the
		// section and from the controller list. Each activation cancels that survey's
		// notifications first, so a survey in both lists ends up scheduled once.
		if (surveyId == null) {

			// If surveyId is null, deactivate ALL notifications
			deactivateReminders(null,rs);

			// Just find all surveyobjects with root elements reminders and handle those

			// First all elements in current section (type 41 = survey objects)
			for (ContentObject co : rs.getObjects(41)) {

				if (co instanceof CompassSurveyObject) {

					activateReminders((CompassSurveyObject)co, rs, sh);

				}

			}

			// Get all remindersurveys in controller survey list
			
			LumiCompassLibPlugin lccontrol = (LumiCompassLibPlugin)rs.getReactorController().getRegisteredPlugin(LumiCompassLibPlugin.class);

			for (CompassSurveyObject rso : lccontrol.getSurveyListController().getAllSurveyReminders()) {

				activateReminders(rso, rs, sh);

			}

		}
		else {
			
			CompassSurveyObject cso = SurveyHandler.findSurvey(rs, surveyId);
			
			if (cso == null)
				return;
			
			activateReminders(cso, rs, sh);

		}
		
	}
	
	/**
	 * Expression hook for "reminderms". It puts reminder_time from in_data into "value" as epoch
	 * milliseconds in a string. Missing in_data or reminder_time leaves "value" unset, and any
	 * exception is printed and swallowed.
	 */
	public static void resolveFunction(Map<String, Object> funcDescriptor) {

		try {
	
			if (SurveyExpressionEvaluator.isFunction((String)funcDescriptor.get("function"),
					"reminderms")) {
	
				// Return reminder ms
				Map<String,Object> inData = (Map<String,Object>)funcDescriptor.get("in_data");
	
				if (inData == null)
					return;
	
				Calendar reminderTime = (Calendar)inData.get("reminder_time");
	
				if (reminderTime == null)
					return;
	
				// Get survey instance being used
				SurveyInstance si = (SurveyInstance)funcDescriptor.get("survey_instance");
	
				String returnval = String.valueOf(reminderTime.getTimeInMillis());
				funcDescriptor.put("value", si.expressionEvaluator.new OperandValue(returnval));
	
			}
		
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} 

	}


}
