package com.dorvovik.content;

import org.json.JSONException;
import org.json.JSONObject;

/** An item of a form; its objectId is the id of the section object it shows. */
public class FormItem extends DisplayableObject {

	public boolean isExcluded;
	public String itemLabel;

	@Override
	protected void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		itemLabel = json.optString("label", null);
		isExcluded = json.optBoolean("excluded", false);
	}

	public String getItemObjectId() {
		return objectId;
	}
}
