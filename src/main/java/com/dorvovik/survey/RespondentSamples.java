package com.dorvovik.survey;

import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.plugin.Re4ctorPlugin;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The respondent's data from the server (binary packet "respondent-samples", a JSON
 * object; e.g. user_id, company, company_logo, company_variables, rewards_url, app_language,
 * web_item_url_parameter1..5). Answers hook compassGetRespondentSample {alias} with "result" ("" when
 * absent) and throws compassRespondentSamplesArrived when new data comes. Kept for the session only.
 */
public class RespondentSamples extends Re4ctorPlugin {

	public static final String BINARY_TYPE = "respondent-samples";

	private JSONObject samples = new JSONObject();

	@Override
	public void initPlugin(Re4ctorApplication application) {
	}

	@Override
	public void handleHook(String hookId, Map<String, Object> params) {
		if (hookId.equals("binaryPacketArrived") && params.get("packet") instanceof BinaryPacket) {
			BinaryPacket packet = (BinaryPacket) params.get("packet");
			if (BINARY_TYPE.equals(packet.getBinaryType())) {
				try {
					samples = new JSONObject(new String(packet.getBinaryData(), StandardCharsets.UTF_8));
					reactorController.getHookManager().throwHook("compassRespondentSamplesArrived", new HashMap<String, Object>());
				} catch (JSONException e) {
					Console.println("Bad respondent samples", e);
				}
			}
		} else if (hookId.equals("compassGetRespondentSample")) {
			String alias = (String) params.get("alias");
			if (alias != null) {
				params.put("result", samples.optString(alias, ""));
			}
		} else if (hookId.equals("compassResetApplication")) {
			samples = new JSONObject();
		}
	}

	/** The datum, or "" when the respondent has none. */
	public String getRespondentData(String key) {
		return samples.optString(key, "");
	}
}
