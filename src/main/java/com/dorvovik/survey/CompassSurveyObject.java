package com.dorvovik.survey;

import com.dorvovik.bxml.BinaryXmlElement;
import com.dorvovik.content.SurveyObject;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * A survey (object type 41). Properties: survey_id (else the object id), questions (the ids of
 * its question objects in the section, in order, separated by spaces), one_time ("1": answered
 * once only), stop_publish (a date, see DateTimeHandler), disable_back_button, and reminders
 * (XML text: {@code <reminders><reminder .../></reminders>}, see SurveyReminder).
 */
public class CompassSurveyObject extends SurveyObject {

	private SurveyReminder[] reminders;

	public CompassSurveyObject() {
		objectType = 41;
	}

	/** A survey known only from an entry of the survey list (its id, one_time, stop_publish and reminders). */
	public CompassSurveyObject(JSONObject listEntry) {
		this();
		objectId = listEntry.optString("id");
		for (String name : new String[] {"one_time", "stop_publish", "reminders"}) {
			if (listEntry.has(name)) {
				setProperty(name, listEntry.optString(name));
			}
		}
	}

	public SurveyReminder[] getSurveyReminders() {
		if (reminders == null) {
			BinaryXmlElement root = BinaryXmlElement.parse(getProperty("reminders"));
			List<BinaryXmlElement> elements = root == null ? null : root.getChildren("reminder");
			reminders = new SurveyReminder[elements == null ? 0 : elements.size()];
			for (int i = 0; i < reminders.length; i++) {
				reminders[i] = new SurveyReminder(elements.get(i));
			}
		}
		return reminders;
	}

	public String getSurveyId() {
		return getPropertyString("survey_id", objectId);
	}

	/** The question object ids in their order. */
	public String[] getQuestionIds() {
		String questions = getPropertyString("questions", "").trim();
		return questions.length() == 0 ? new String[0] : questions.split("\\s+");
	}

	/** When the survey stops being offered; null when it has no end. */
	public Date getStopPublish() {
		return DateTimeHandler.parseDate(getProperty("stop_publish"));
	}

	public boolean isOneTimeSurvey() {
		return getBooleanProperty("one_time", false);
	}
}
