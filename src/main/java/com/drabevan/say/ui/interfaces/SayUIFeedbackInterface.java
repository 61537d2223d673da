/*
 * Declares a feedback question model: optional flags for rating and text, text size limits,
 * instruction and error text, EditText focus calls, and validation of a star count with free text.
 */
package com.drabevan.say.ui.interfaces;

import android.widget.EditText;

public interface SayUIFeedbackInterface extends SayUIQuestionInterface {

    boolean isTextInputOptional();

    boolean isRatingOptional();

    int getTextInputMinSize();

    int getTextInputMaxSize();

    String getInstructionText();

    String getValidationErrorString();

    void requestFocus(android.widget.EditText editText);

    void clearFocus(EditText editText);

    boolean validateAnswer(Integer selectedStarAmount, String openAnswer);

}
