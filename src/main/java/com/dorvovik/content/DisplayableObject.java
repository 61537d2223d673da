package com.dorvovik.content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A content object that can be shown: title, style class and commands (parallel arrays of
 * command ids and the targets they invoke).
 */
public class DisplayableObject extends ContentObject {

	public String objectTitle;
	public String[] commandIds = new String[0];
	public String[] commandTargets = new String[0];
	protected String style;

	@Override
	protected void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		objectTitle = json.optString("title", null);
		style = json.optString("style", null);
		JSONArray commands = json.optJSONArray("commands");
		if (commands != null) {
			commandIds = new String[commands.length()];
			commandTargets = new String[commands.length()];
			for (int i = 0; i < commands.length(); i++) {
				commandIds[i] = commands.getJSONObject(i).getString("id");
				commandTargets[i] = commands.getJSONObject(i).getString("target");
			}
		}
	}

	/** The name of the style class in the section's styles. */
	public String getStyle() {
		return style;
	}
}
