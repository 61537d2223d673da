package com.dorvovik.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A named list of targets; invoking it invokes each in order. */
public class CompositeTarget extends ContentObject {

	private String[] targets = new String[0];

	@Override
	protected void readJson(JSONObject json) throws JSONException {
		super.readJson(json);
		targets = readStrings(json.optJSONArray("targets"));
	}

	public String[] getTargets() {
		return targets;
	}
}
