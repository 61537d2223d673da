package com.dorvovik.content;

import org.json.JSONException;
import org.json.JSONObject;

/** An audio recording question (type 19). */
public class AudioInput extends DisplayableObject {

	public String inputLabel;

	@Override
	protected void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		inputLabel = json.optString("label", null);
	}
}
