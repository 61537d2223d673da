package com.dorvovik.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A packet between the app and its server, sent as JSON; "kind" tells packets apart.
 */
public abstract class ReactorPacket {

	public abstract JSONObject toJson() throws JSONException;
}
