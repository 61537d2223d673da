/*
 * Navigation and answer calls that a question's screen makes on the running survey;
 * SurveyHandler.getCurrentSurveyInstance returns a SurveyInstance as one.
 */
package com.dorvovik.survey;

import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;

public interface SurveyController {
	void previous(ContentObject current, boolean flag);
	void next(ContentObject current);
	void saveAnswer(AnswerPacket answer);
	SurveyQuestion getCurrentlyShowingQuestion();
	boolean isBackButtonDisabled();
	String setInitialValueFromAnswerPacket();
	Object getAnswerPacket();
}
