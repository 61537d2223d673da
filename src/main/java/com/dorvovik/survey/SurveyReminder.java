package com.dorvovik.survey;

import com.dorvovik.bxml.BinaryXmlElement;

import java.util.List;

/**
 * One reminder of a survey, a typed view over its element of the survey's reminders XML:
 * {@code <reminder title text type start_date end_date play_sound vibrate if then else>} with
 * {@code <interval from_hour to_hour frequency always_show if then else ignore_last_entry_time/>}
 * and {@code <singular date always_show if then else/>} children. Setters write into the element.
 */
public class SurveyReminder {

	private final BinaryXmlElement element;
	private final ReminderInterval[] intervals;
	private final SingularReminder[] singulars;

	public SurveyReminder(BinaryXmlElement element) {
		this.element = element;
		List<BinaryXmlElement> intervalElements = element.getChildren("interval");
		intervals = new ReminderInterval[intervalElements.size()];
		for (int i = 0; i < intervals.length; i++) {
			intervals[i] = new ReminderInterval(intervalElements.get(i));
		}
		List<BinaryXmlElement> singularElements = element.getChildren("singular");
		singulars = new SingularReminder[singularElements.size()];
		for (int i = 0; i < singulars.length; i++) {
			singulars[i] = new SingularReminder(singularElements.get(i));
		}
	}

	public BinaryXmlElement getBinaryXmlElement() {
		return element;
	}

	public String getTitle() {
		return element.getAttribute("title");
	}

	public String getText() {
		return element.getAttribute("text");
	}

	public String getStartDate() {
		return element.getAttribute("start_date");
	}

	public String getEndDate() {
		return element.getAttribute("end_date");
	}

	public void setTitle(String value) {
		element.setAttribute("title", value);
	}

	public void setText(String value) {
		element.setAttribute("text", value);
	}

	public void setStartDate(String value) {
		element.setAttribute("start_date", value);
	}

	public void setEndDate(String value) {
		element.setAttribute("end_date", value);
	}

	public void setCompassSurveyId(String value) {
		element.setAttribute("survey_id", value);
	}

	public void setSurveyObjectId(String value) {
		element.setAttribute("survey_object_id", value);
	}

	/** The same array on every call, so values set through it stay. */
	public ReminderInterval[] getReminderIntervals() {
		return intervals;
	}

	/** The same array on every call, so values set through it stay. */
	public SingularReminder[] getSingularReminders() {
		return singulars;
	}

	public String getIf() {
		return element.getAttribute("if");
	}

	public String getThen() {
		return element.getAttribute("then");
	}

	public String getElse() {
		return element.getAttribute("else");
	}

	public String getType() {
		return element.getAttribute("type");
	}

	public boolean isPlaySound() {
		return element.getBooleanAttribute("play_sound", false);
	}

	public boolean isVibrate() {
		return element.getBooleanAttribute("vibrate", false);
	}

	/** An interval or singular entry of a reminder. */
	public static class SubReminder {

		protected final BinaryXmlElement element;

		public SubReminder(BinaryXmlElement element) {
			this.element = element;
		}

		public boolean getAlwaysShow() {
			return element.getBooleanAttribute("always_show", false);
		}

		public String getIf() {
			return element.getAttribute("if");
		}

		public String getThen() {
			return element.getAttribute("then");
		}

		public String getElse() {
			return element.getAttribute("else");
		}

		public BinaryXmlElement getBinaryXmlElement() {
			return element;
		}
	}

	/** Repeats every frequency seconds between the times of day from_hour and to_hour. */
	public static class ReminderInterval extends SubReminder {

		public ReminderInterval(BinaryXmlElement element) {
			super(element);
		}

		public String getFromHour() {
			return element.getAttribute("from_hour");
		}

		public String getToHour() {
			return element.getAttribute("to_hour");
		}

		public String getFrequency() {
			return element.getAttribute("frequency");
		}

		public void setFromHour(String value) {
			element.setAttribute("from_hour", value);
		}

		public void setToHour(String value) {
			element.setAttribute("to_hour", value);
		}

		public void setFrequency(String value) {
			element.setAttribute("frequency", value);
		}
	}

	/** Fires once, at date. */
	public static class SingularReminder extends SubReminder {

		public SingularReminder(BinaryXmlElement element) {
			super(element);
		}

		public String getDate() {
			return element.getAttribute("date");
		}

		public void setDate(String value) {
			element.setAttribute("date", value);
		}
	}
}
