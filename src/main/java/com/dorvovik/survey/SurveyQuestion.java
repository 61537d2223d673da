package com.dorvovik.survey;

import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;

/**
 * The question a survey shows: one object of its section. Its answer carries the object's id.
 */
public class SurveyQuestion {

	private final ContentObject questionObject;
	private final SurveyInstance surveyInstance;

	public SurveyQuestion(ContentObject questionObject, SurveyInstance surveyInstance) {
		this.questionObject = questionObject;
		this.surveyInstance = surveyInstance;
	}

	public ContentObject getQuestionObject() {
		return questionObject;
	}

	/** The answer given to this question so far, or null. */
	public AnswerPacket getMainAnswer() {
		return surveyInstance.getAnswer(getMainAnswerId());
	}

	public String getMainAnswerId() {
		return questionObject.objectId;
	}
}
