/*
 * Holds a feedback screen's validation rules and turns its star rating and text into a saved
 * survey answer. The screen reads the optional flags and the minimum text size from the getters,
 * then calls validateAnswer with the current stars and text. When that fails, it shows
 * getValidationErrorString. On Next it passes both values to invokeNextButton, which saves the
 * form's answer and then hands on to the text box model's own Next handling.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.drabevan.say.ui.interfaces.SayUIFeedbackInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.survey.SurveyController;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback (sayUIObjectType feedback): a star rating (1 to 5) and a free text. Form properties:
 * rating_optional and text_optional (each "1" when it may stay empty), text_min_size and
 * text_max_size (characters). The answer is the form's, with the sub-answers rating and text for
 * what was given (in expressions: QUESTION.rating, QUESTION.text).
 */
public class SayUIFeedbackReactorModel extends SayUITextBoxReactorModel implements SayUIFeedbackInterface {

    /**
     * Set by each validateAnswer call: a message on failure and empty on success.
     */
    private String validationErrorString = "";

    public SayUIFeedbackReactorModel(ContentObject contentObject, ReactorSection re4ctorSection, SurveyController srvController) {
        super(contentObject, re4ctorSection);
        // The parent constructor takes only the object and the section, so the controller is set
        // here; invokeNextButton saves through it.
        this.srvController = srvController;
    }

    @Override
    public boolean isTextInputOptional() {
        return contentObject.getBooleanProperty("text_optional", false);
    }

    @Override
    public boolean isRatingOptional() {
        return contentObject.getBooleanProperty("rating_optional", false);
    }

    @Override
    public int getTextInputMinSize() {
        return contentObject.getPropertyInt("text_min_size", 0);
    }

    @Override
    public int getTextInputMaxSize() {
        // When text_max_size is unset the limit is Integer.MAX_VALUE.
        return contentObject.getPropertyInt("text_max_size", Integer.MAX_VALUE);
    }

    @Override
    public String getInstructionText() {
        return getStyleString(ATTRIBUTE_SUBTITLE_TEXT, "");
    }

    @Override
    public String getValidationErrorString() {
        return validationErrorString;
    }

    @Override
    public void requestFocus(EditText editText) {
        editText.requestFocus();
        // The field takes focus before the keyboard is requested for it, and SHOW_IMPLICIT makes
        // this an implicit request.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void clearFocus(EditText editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token identifies the keyboard's target, and flags 0 hide it whether
        // it was shown implicitly or explicitly.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * A rating unless it is optional; a text unless it is optional, and a text given must have
     * text_min_size characters at least.
     */
    @Override
    public boolean validateAnswer(Integer selectedStarAmount, String openAnswer) {
        // Length counts the trimmed text, so text of spaces only counts as empty.
        int length = openAnswer != null ? openAnswer.trim().length() : 0;
        // The rating is checked first, so only one message is set per call; null or fewer than 1
        // star means no rating.
        if ((selectedStarAmount == null || selectedStarAmount < 1) && !isRatingOptional()) {
            validationErrorString = getStyleString(ATTRIBUTE_TOOLBAR_VALIDATE_RATING, "Please give a rating");
            return false;
        }
        // For example, text_min_size 10 and the text "hi" fail with "at least 10". Empty text
        // passes when text is optional, even with a minimum set.
        if ((length == 0 && !isTextInputOptional()) || (length > 0 && length < getTextInputMinSize())) {
            // Math.max keeps the number at 1 or more, so a required text with no minimum still
            // reads "at least 1".
            validationErrorString = getStyleString(ATTRIBUTE_TOOLBAR_VALIDATE_CHARACTER_MIN, "Please enter at least $min characters")
                    .replace("$min", Integer.toString(Math.max(getTextInputMinSize(), 1)));
            return false;
        }
        validationErrorString = "";
        return true;
    }

    /**
     * answer: an Object[] of the number of stars (0 for none) and the text.
     */
    @Override
    public void invokeNextButton(Object answer, String actionAnswer) {
        Object[] feedback = (Object[]) answer;
        String sectionId = re4ctorSection.getId();
        List<ReactorPacket> subAnswers = new ArrayList<ReactorPacket>();
        // feedback[0] must be an Integer and feedback[1] a String, or the casts throw; 0 stars
        // adds no rating sub-answer.
        if ((Integer) feedback[0] > 0) {
            subAnswers.add(new AnswerPacket(AnswerPacket.TYPE_INTEGER, sectionId, "rating", (Integer) feedback[0]));
        }
        String text = ((String) feedback[1]).trim();
        if (text.length() > 0) {
            subAnswers.add(new AnswerPacket(sectionId, "text", text));
        }
        // With neither a rating nor a text, the form's answer is saved with no sub-answers, and
        // the save always comes before the parent's Next handling.
        srvController.saveAnswer(new AnswerPacket(sectionId, contentObject.objectId, subAnswers.toArray(new ReactorPacket[0])));
        super.invokeNextButton(answer, actionAnswer);
    }
}
