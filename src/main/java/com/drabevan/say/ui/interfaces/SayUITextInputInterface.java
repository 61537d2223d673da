/*
 * Declares what an open input question reads from its model: the kind of field (phone, numeric,
 * decimal, password), its size and decimal limits, answer validation with its error text, and
 * focus control on a given EditText.
 */
package com.drabevan.say.ui.interfaces;

import android.widget.EditText;

import com.drabevan.say.ui.adapters.SayUICountryCode;

import java.util.List;

/**
 * Model contract of an open text, numeric or phone-number input.
 */
public interface SayUITextInputInterface extends SayUIQuestionInterface {

    boolean isPhoneNumber();

    List<SayUICountryCode> getCountryCodes();

    String getInstructionText();

    boolean isOptionalResponse();

    boolean validateAnswer(String answer);

    String getValidationErrorString();

    int getInputMaxSize();

    boolean isDecimalField();

    boolean isNumericField();

    boolean acceptNumbersOnly();

    boolean isPasswordField();

    int getDecimalPlacesAllowed();

    void clearFocus(EditText editText);

    void requestFocus(EditText editText);
}
