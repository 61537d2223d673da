package com.dorvovik.content;

import com.dorvovik.net.AnswerPacket;

import org.json.JSONException;
import org.json.JSONObject;

/** A barcode question (type 39); its answer is the scanned text and the code's format. */
public class BarcodeInput extends DisplayableObject {

	public String inputLabel;

	@Override
	protected void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		inputLabel = json.optString("label", null);
	}

	public AnswerPacket getAnswer(String sectionId, String text, String contentType) {
		AnswerPacket answer = new AnswerPacket(sectionId, objectId, text);
		answer.contentType = contentType;
		return answer;
	}
}
