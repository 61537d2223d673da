// shell: the survey engine part fills this
package com.dorvovik.survey;

import com.dorvovik.content.SurveyObject;

import java.util.Date;

public class CompassSurveyObject extends SurveyObject {
	public SurveyReminder[] getSurveyReminders() { return new SurveyReminder[0]; }
	public String getSurveyId() { return null; }
	public Date getStopPublish() { return null; }
	public boolean isOneTimeSurvey() { return false; }
}
