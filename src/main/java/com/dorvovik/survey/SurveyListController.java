// shell: the survey engine part fills this
package com.dorvovik.survey;

import org.json.JSONObject;

public class SurveyListController {
	public JSONObject getSurveyList() { return new JSONObject(); }
	public CompassSurveyObject[] getAllSurveyReminders() { return new CompassSurveyObject[0]; }
}
