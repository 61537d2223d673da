package com.dorvovik.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A text to read (type 2), shown as a web page when its property content-web-url is set. */
public class TextBox extends DisplayableObject {

	private String text;

	@Override
	protected void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		text = json.optString("text", null);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
