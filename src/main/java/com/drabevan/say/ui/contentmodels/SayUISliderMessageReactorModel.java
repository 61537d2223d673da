package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyController;

/**
 * A message with a slider (sayUIObjectType slider): the answer is a whole number from the form's
 * property min (default 0) to max (default 10). The slider must be moved first unless the
 * question is optional (optional_response).
 */
public class SayUISliderMessageReactorModel extends SayUITextBoxReactorModel {

    public SayUISliderMessageReactorModel(ContentObject contentObject, ReactorSection re4ctorSection, SurveyController srvController) {
        super(contentObject, re4ctorSection);
        this.srvController = srvController;
    }

    public int getMinValue() {
        return contentObject.getPropertyInt("min", 0);
    }

    public int getMaxValue() {
        return Math.max(contentObject.getPropertyInt("max", 10), getMinValue());
    }

    /**
     * The value answered before, or null.
     */
    public Integer getInitialValue() {
        Object answer = srvController.getAnswerPacket();
        return answer instanceof AnswerPacket ? Integer.valueOf(((AnswerPacket) answer).answerNumber) : null;
    }

    public boolean isOptionalResponse() {
        return contentObject.getBooleanProperty("optional_response", false);
    }

    /**
     * A value, or none for an optional question.
     */
    public boolean validateAnswer(Integer value) {
        return value != null || isOptionalResponse();
    }

    public String getValidationErrorString() {
        return getStyleString(ATTRIBUTE_VALIDATE_SLIDER, "Please move the slider");
    }

    /**
     * Saves the value (none when skipped) and goes on.
     */
    @Override
    public void invokeNextButton(Object answer, String actionAnswer) {
        if (answer != null) {
            srvController.saveAnswer(new AnswerPacket(AnswerPacket.TYPE_INTEGER, re4ctorSection.getId(), contentObject.objectId, (Integer) answer));
        }
        super.invokeNextButton(answer, actionAnswer);
    }
}
