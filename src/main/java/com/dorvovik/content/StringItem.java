package com.dorvovik.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A piece of text in a form. */
public class StringItem extends DisplayableObject {

	public String itemText;

	@Override
	protected void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		itemText = json.optString("text", null);
	}
}
