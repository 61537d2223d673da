package com.dorvovik.content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A menu (type 1): entries pointing at MenuItem objects of the section, each with a target. */
public class Menu extends DisplayableObject {

	public TargetedMenuItem[] menuItems = new TargetedMenuItem[0];

	@Override
	protected void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		JSONArray items = json.optJSONArray("items");
		menuItems = new TargetedMenuItem[items == null ? 0 : items.length()];
		for (int i = 0; i < menuItems.length; i++) {
			JSONObject item = items.getJSONObject(i);
			menuItems[i] = new TargetedMenuItem(item.getString("id"), item.optString("target", null));
		}
	}
}
