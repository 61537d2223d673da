package com.dorvovik.content;

import org.json.JSONException;
import org.json.JSONObject;

/** An entry of a menu or a choice of a ChoiceInput: a label and an optional image reference. */
public class MenuItem extends DisplayableObject {

	public String itemLabel;
	public String itemImage;

	@Override
	protected void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		itemLabel = json.optString("label", null);
		itemImage = json.optString("image", null);
	}

	/** The numeric id of a choice; -1 when its id is not a number. */
	public int getNumericId() {
		try {
			return Integer.parseInt(objectId);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
