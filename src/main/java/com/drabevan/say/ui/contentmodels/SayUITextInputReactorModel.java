package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.drabevan.say.ui.adapters.SayUICountryCode;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUITextInputInterface;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.TextInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyQuestion;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Open text input (object type 5, or 7 for a number). The TextInput's properties set the kind:
 * "input_type" password, email, phone, integer, decimal or numbers (digits only); "min" and "max"
 * bound the number of characters (the value, for integer and decimal numbers); "decimal-places-allowed";
 * "instruction" (a subtitle); "optional_response". Integer.MIN_VALUE and Integer.MAX_VALUE stand
 * for an unset minimum and maximum.
 */
public class SayUITextInputReactorModel extends SayUIReactorModel implements SayUITextInputInterface, SayUIReactorInterface {

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+'-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}$");
	/**
	 * Dial code and number together, digits only: 7 to 15 digits (the longest international number).
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^[0-9]{7,15}$");

	protected String validationErrorString = "";
	private List<SayUICountryCode> countryCodes;

	public SayUITextInputReactorModel() {
	}

	@Override
	public String getModelObjectId() {
		return contentObject.objectId;
	}

	private String getInputType() {
		return contentObject.getPropertyString("input_type", "");
	}

	public String getQuestionText() {
		return this.re4ctorSection.getCompiledText(((DisplayableObject) contentObject).objectTitle).toString();
	}

	public CharSequence getHtmlQuestionText() {
		String title = ((DisplayableObject) contentObject).objectTitle;
		return this.re4ctorSection.getCompiledText(title == null ? null : removeHtml(title));
	}

	@Override
	public String getInstructionText() {
		return this.re4ctorSection.getCompiledText(contentObject.getProperty("instruction")).toString();
	}

	@Override
	public boolean isOptionalResponse() {
		return contentObject.getBooleanProperty("optional_response", false);
	}

	@Override
	public boolean isBackButtonDisabled() {
		if (contentObject.getBooleanProperty("disable_back_button", false)) {
			return true;
		}
		return this.srvController != null && this.srvController.isBackButtonDisabled();
	}

	@Override
	public int getInputMaxSize() {
		return contentObject.getPropertyInt("max", Integer.MAX_VALUE);
	}

	public int getInputMinSize() {
		return contentObject.getPropertyInt("min", Integer.MIN_VALUE);
	}

	@Override
	public boolean isDecimalField() {
		return "decimal".equalsIgnoreCase(getInputType());
	}

	@Override
	public boolean isNumericField() {
		return contentObject.getObjectType() == 7 || "integer".equalsIgnoreCase(getInputType());
	}

	@Override
	public boolean acceptNumbersOnly() {
		return isNumericField() || "numbers".equalsIgnoreCase(getInputType());
	}

	@Override
	public boolean isPasswordField() {
		return "password".equalsIgnoreCase(getInputType());
	}

	public boolean isEmailField() {
		return "email".equalsIgnoreCase(getInputType());
	}

	@Override
	public boolean isPhoneNumber() {
		return "phone".equalsIgnoreCase(getInputType());
	}

	@Override
	public int getDecimalPlacesAllowed() {
		return contentObject.getPropertyInt("decimal-places-allowed", 2);
	}

	@Override
	public List<SayUICountryCode> getCountryCodes() {
		if (countryCodes == null) {
			countryCodes = SayUICountryCode.getCountryCodes(getCurrentApplication());
		}
		return countryCodes;
	}

	/**
	 * Checks the value of a number, or the number of characters and then the form of an e-mail
	 * address or a phone number (dial code and number). An empty answer fails unless the response
	 * is optional.
	 */
	@Override
	public boolean validateAnswer(String answer) {
		validationErrorString = "";
		if (answer.length() == 0 && isOptionalResponse()) {
			return true;
		}
		int min = getInputMinSize();
		int max = getInputMaxSize();
		int length = answer.trim().length();
		boolean hasMin = min != Integer.MIN_VALUE;
		boolean hasMax = max != Integer.MAX_VALUE;
		if (isNumericField() || isDecimalField()) {
			// min and max bound the value, as the screen's length limit leaves numbers alone
			Double value = null;
			try {
				value = Double.valueOf(answer.trim());
			} catch (NumberFormatException e) {
				// not a number: refused below
			}
			if (value != null && (!hasMin || value >= min) && (!hasMax || value <= max)) {
				return true;
			}
			if (hasMin && hasMax) {
				validationErrorString = getStyleString("sayui-toolbar-numinput-invalidnum-txt", "Please enter a value between $min and $max");
			} else if (hasMax) {
				validationErrorString = getStyleString("sayui-toolbar-numinput-no-max-txt", "Please enter a value less than $max");
			} else if (hasMin) {
				validationErrorString = getStyleString("sayui-toolbar-numinput-no-min-txt", "Please enter a value greater than $min");
			} else {
				validationErrorString = getStyleString("sayui-toolbar-numinput-no-min-max-txt", "Please enter a value");
			}
			validationErrorString = validationErrorString.replace("$min", Integer.toString(min)).replace("$max", Integer.toString(max));
		} else if (length == 0 || (hasMin && length < min) || (hasMax && length > max)) {
			if (hasMin && hasMax) {
				validationErrorString = getStyleString(ATTRIBUTE_TOOLBAR_VALIDATE_CHARACTER_MIN_MAX, "Please enter between $min and $max characters");
			} else if (hasMax && length > max) {
				validationErrorString = getStyleString(ATTRIBUTE_TOOLBAR_VALIDATE_CHARACTER_MAX, "Please enter at most $max characters");
			} else {
				validationErrorString = getStyleString(ATTRIBUTE_TOOLBAR_VALIDATE_CHARACTER_MIN, "Please enter at least $min characters");
			}
			validationErrorString = validationErrorString.replace("$min", Integer.toString(hasMin ? min : 1)).replace("$max", Integer.toString(max));
		} else if (isEmailField() && !EMAIL_PATTERN.matcher(answer.trim()).matches()) {
			validationErrorString = getStyleString(ATTRIBUTE_TEXT_INPUT_EMAIL_ADDRESS_INVALID, "Please enter a valid e-mail address");
		} else if (isPhoneNumber() && !PHONE_PATTERN.matcher(answer.replaceAll("[\\s-]", "")).matches()) {
			validationErrorString = getStyleString(ATTRIBUTE_TEXT_INPUT_PHONE_NUMBER_INVALID, "Please enter a valid phone number");
		} else {
			return true;
		}
		validationErrorString = this.re4ctorSection.getCompiledText(validationErrorString).toString();
		return false;
	}

	@Override
	public String getValidationErrorString() {
		return validationErrorString;
	}

	public void invokePreviousButton() {
		this.srvController.previous(this.contentObject, false);
	}

	public void invokeMenuButton() {
		openSurveyOptionsMenu();
	}

	/**
	 * A whole number of a numeric input (type 7) is answered as a number, any other text as text.
	 */
	public void invokeNextButton(Object answer, String actionValue) {
		String text = ((String) answer).trim();
		TextInput textInput = (TextInput) this.contentObject;
		AnswerPacket ansPkt = null;
		if (textInput.getObjectType() == 7) {
			try {
				ansPkt = textInput.getAnswer(re4ctorSection.getId(), Integer.parseInt(text));
			} catch (NumberFormatException e) {
				// a decimal or empty answer stays text
			}
		}
		if (ansPkt == null) {
			ansPkt = textInput.getTextAnswer(re4ctorSection.getId(), text);
		}
		// the answer of the shown question: a form holding the input (the numeric form) answers under its own id
		SurveyQuestion question = this.srvController.getCurrentlyShowingQuestion();
		if (question != null) {
			ansPkt.answerId = question.getMainAnswerId();
		}
		this.srvController.saveAnswer(ansPkt);
		if (actionValue != null) {
			String questionIndex = this.contentObject.objectId.substring(this.contentObject.objectId.indexOf(".") + 1).trim();
			getSurveyInstance().setVariable("actionanswer" + questionIndex, actionValue, true);
		}
		this.srvController.next(this.contentObject);
	}

	/**
	 * The text of the stored answer, or "".
	 */
	public String setInitialValueFromAnswerPacket() {
		if (this.srvController != null) {
			SurveyQuestion question = this.srvController.getCurrentlyShowingQuestion();
			AnswerPacket ansPkt = question != null ? question.getMainAnswer() : null;
			if (ansPkt != null) {
				if (ansPkt.getType() == AnswerPacket.TYPE_INTEGER) {
					return Integer.toString(ansPkt.answerNumber);
				}
				if (ansPkt.inputAnswer != null) {
					return ansPkt.inputAnswer;
				}
			}
		}
		return "";
	}

	@Override
	public void clearFocus(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void requestFocus(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public Bitmap getQuestionImage(Context context) {
		return null;
	}

	@Override
	public void setImageViewed(boolean imageViewed) {
	}
}
