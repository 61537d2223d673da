// shell: the survey engine part fills this
package com.dorvovik.survey;

import com.dorvovik.bxml.BinaryXmlElement;

public class SurveyReminder {
	public SurveyReminder(BinaryXmlElement element) { }
	public BinaryXmlElement getBinaryXmlElement() { return null; }
	public String getTitle() { return null; }
	public String getText() { return null; }
	public String getStartDate() { return null; }
	public String getEndDate() { return null; }
	public void setTitle(String value) { }
	public void setText(String value) { }
	public void setStartDate(String value) { }
	public void setEndDate(String value) { }
	public void setCompassSurveyId(String value) { }
	public void setSurveyObjectId(String value) { }
	public ReminderInterval[] getReminderIntervals() { return new ReminderInterval[0]; }
	public SingularReminder[] getSingularReminders() { return new SingularReminder[0]; }
	public String getIf() { return null; }
	public String getThen() { return null; }
	public String getElse() { return null; }
	public String getType() { return null; }
	public boolean isPlaySound() { return false; }
	public boolean isVibrate() { return false; }

	public static class SubReminder {
		public SubReminder() { }
		public boolean getAlwaysShow() { return false; }
		public String getIf() { return null; }
		public String getThen() { return null; }
		public String getElse() { return null; }
		public BinaryXmlElement getBinaryXmlElement() { return null; }
	}

	public static class ReminderInterval extends SubReminder {
		public ReminderInterval() { }
		public String getFromHour() { return null; }
		public String getToHour() { return null; }
		public String getFrequency() { return null; }
		public void setFromHour(String value) { }
		public void setToHour(String value) { }
		public void setFrequency(String value) { }
	}

	public static class SingularReminder extends SubReminder {
		public SingularReminder() { }
		public String getDate() { return null; }
		public void setDate(String value) { }
	}
}
