package com.dorvovik.content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A single (type 6) or multiple (type 24) choice; choices have numeric ids. */
public class ChoiceInput extends DisplayableObject {

	public MenuItem[] choiceItems = new MenuItem[0];
	public int initialSelection = -1;

	@Override
	protected void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		initialSelection = json.optInt("initial", -1);
		JSONArray choices = json.optJSONArray("choices");
		choiceItems = new MenuItem[choices == null ? 0 : choices.length()];
		for (int i = 0; i < choiceItems.length; i++) {
			choiceItems[i] = new MenuItem();
			choiceItems[i].readJson(choices.getJSONObject(i));
		}
	}
}
