/*
 * Lists the model calls of a question with several text fields: the field rows, an initial value
 * and a text input model per object id, validation of all answers together with its error text, a
 * callback with every current value on each change, labels, an instruction, and a visibility
 * check.
 */
package com.drabevan.say.ui.interfaces;

import java.util.List;

import org.json.JSONObject;

/**
 * Model contract of a question made of several labelled text fields.
 */
public interface SayUIMultipleTextInterface extends SayUIQuestionInterface {

    List<JSONObject> getItemList();

    String getInitialValue(String objectId);

    boolean isOptionalResponse();

    Object getAnswer(JSONObject data);

    SayUITextInputInterface getTextInputModel(String objectId);

    boolean validateAnswer(String[] answers);

    String getValidationErrorString();

    void checkAlternativeVisibility(Object surveyObject);

    String getTopLabel();

    String getInstructionText();

    boolean shouldHideExtendedFab();

    void onTextChanged(String[] data);
}
