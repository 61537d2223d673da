package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyController;

/**
 * Model of a barcode question with several rows (type 39, sayUIObjectType multi_barcode_question):
 * barcode_rows rows (3 unless set), each scanned or typed. The answer holds a packet per row, its
 * id the row's number and its content type the code's format ("" when typed), then "type".
 */
public class SayUIMultitypeBarcodeInputReactorModel extends SayUIBarcodeInputReactorModel {

	private String validationErrorString = "";

	public SayUIMultitypeBarcodeInputReactorModel(ContentObject obj, ReactorSection section, SurveyController controller) {
		super(obj, section, controller);
	}

	public int getRowCount() {
		return contentObject.getPropertyInt("barcode_rows", 3);
	}

	/**
	 * The rows are restored by getInitialRowValues, not as one scanned value.
	 */
	@Override
	public String[] getInitialBarcodeValueFromAnswerPacket() {
		return null;
	}

	/**
	 * The values of an earlier answer, row by row ("" for rows it lacks).
	 */
	public String[] getInitialRowValues() {
		String[] values = new String[getRowCount()];
		AnswerPacket answer = this.srvController != null ? (AnswerPacket) this.srvController.getAnswerPacket() : null;
		for (int i = 0; i < values.length; i++) {
			AnswerPacket row = answer != null ? answer.getAnswerPacketWithObjectId(String.valueOf(i + 1)) : null;
			values[i] = row != null && row.inputAnswer != null ? row.inputAnswer : "";
		}
		return values;
	}

	public AnswerPacket getAnswer(String[] values, String[] formats) {
		AnswerPacket[] packets = new AnswerPacket[values.length + 1];
		for (int i = 0; i < values.length; i++) {
			packets[i] = new AnswerPacket(re4ctorSection.getId(), String.valueOf(i + 1), values[i]);
			packets[i].contentType = formats[i] != null ? formats[i] : "";
		}
		packets[values.length] = new AnswerPacket(re4ctorSection.getId(), "type", "multi_barcode");
		return new AnswerPacket(re4ctorSection.getId(), contentObject.getObjectId(), packets);
	}

	/**
	 * Every row needs a value unless the answer is optional.
	 */
	public boolean validateAnswer(String[] values) {
		if (contentObject.getBooleanProperty("optional_response", false)) {
			return true;
		}
		for (String value : values) {
			if (value.trim().length() == 0) {
				validationErrorString = re4ctorSection.getCompiledText(getStyleString(ATTRIBUTE_FILL_IN_ALL_FIELDS_TEXT, "Please fill in all fields")).toString();
				return false;
			}
		}
		return true;
	}

	public String getValidationErrorString() {
		return validationErrorString;
	}
}
