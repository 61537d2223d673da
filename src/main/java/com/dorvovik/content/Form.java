package com.dorvovik.content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A form: a titled list of items, each referring to another object of the section. Type 9. */
public class Form extends DisplayableObject {

	public FormItem[] formItems = new FormItem[0];

	@Override
	protected void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		JSONArray items = json.optJSONArray("items");
		formItems = new FormItem[items == null ? 0 : items.length()];
		for (int i = 0; i < formItems.length; i++) {
			formItems[i] = new FormItem();
			formItems[i].readJson(items.getJSONObject(i));
		}
	}
}
