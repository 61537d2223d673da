// shell: issue 6 fills this
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.drabevan.say.ui.adapters.SayUICountryCode;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUITextInputInterface;

import java.util.ArrayList;
import java.util.List;

public class SayUITextInputReactorModel extends SayUIReactorModel implements SayUITextInputInterface, SayUIReactorInterface {

    protected String validationErrorString = "";

    public String getModelObjectId() { return contentObject.objectId; }
    public String getQuestionText() { return ""; }
    public CharSequence getHtmlQuestionText() { return ""; }
    public void invokePreviousButton() { }
    public void invokeNextButton(Object answer, String actionAnswer) { }
    public void invokeMenuButton() { }
    public String setInitialValueFromAnswerPacket() { return null; }
    public Bitmap getQuestionImage(Context context) { return null; }
    public void setImageViewed(boolean imageViewed) { }
    public boolean isPhoneNumber() { return false; }
    public List<SayUICountryCode> getCountryCodes() { return new ArrayList<SayUICountryCode>(); }
    public String getInstructionText() { return ""; }
    public boolean isOptionalResponse() { return true; }
    public boolean validateAnswer(String answer) { return true; }
    public String getValidationErrorString() { return validationErrorString; }
    public int getInputMaxSize() { return Integer.MAX_VALUE; }
    public int getInputMinSize() { return Integer.MIN_VALUE; }
    public boolean isDecimalField() { return false; }
    public boolean isNumericField() { return false; }
    public boolean acceptNumbersOnly() { return false; }
    public boolean isPasswordField() { return false; }
    public int getDecimalPlacesAllowed() { return 0; }
    public void clearFocus(EditText editText) { }
    public void requestFocus(EditText editText) { }
}
