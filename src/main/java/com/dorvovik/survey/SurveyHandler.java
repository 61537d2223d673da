// shell: the survey engine part fills this
package com.dorvovik.survey;

public class SurveyHandler {
	public CompassSurveyObject currentSurveyObject;
	public RespondentState getRespondentState() { return new RespondentState(); }
	public boolean isSurveyCompleted(String surveyId) { return false; }
	public SurveyController getCurrentSurveyInstance() { return null; }
}
