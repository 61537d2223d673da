// shell: the survey engine part fills this
package com.dorvovik.survey;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.SurveyObject;
import com.dorvovik.net.AnswerPacket;

public class SurveyInstance extends SurveyObject implements SurveyController {
	public ReactorSection reactorSection;
	public SurveyExpressionEvaluator expressionEvaluator;

	public SurveyInstance(CompassSurveyObject survey, SurveyHandler handler) {
		expressionEvaluator = new SurveyExpressionEvaluator(this);
	}

	public void setVariable(String name, String value, boolean persist) { }
	public AnswerPacket getAnswer(String answerId) { return null; }

	public void previous(ContentObject current, boolean flag) { }
	public void next(ContentObject current) { }
	public void saveAnswer(AnswerPacket answer) { }
	public SurveyQuestion getCurrentlyShowingQuestion() { return null; }
	public boolean isBackButtonDisabled() { return false; }
	public String setInitialValueFromAnswerPacket() { return null; }
	public Object getAnswerPacket() { return null; }
}
