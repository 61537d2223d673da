package com.drabevan.say.ui.panel.contentmodels;

import com.drabevan.say.ui.contentmodels.SayUIReactorModel;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.Console;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.survey.SurveyController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of a poll's results (type 28): the title and, from the property poll_results (a JSON
 * array of {"label", "value"}), one bar per answer.
 */
public class SayUIPanelPollGraphMenuReactorModel extends SayUIReactorModel implements SayUIReactorInterface {

	public SayUIPanelPollGraphMenuReactorModel(ContentObject contentObject, ReactorSection re4ctorSection, SurveyController srvController) {
		this.contentObject = contentObject;
		this.re4ctorSection = re4ctorSection;
		this.srvController = srvController;
	}

	public CharSequence getTitleText() {
		return re4ctorSection.getCompiledText(((DisplayableObject) contentObject).objectTitle);
	}

	/**
	 * The bars in the order given: keys "label" (compiled) and "value" (a count, 0 when unset).
	 */
	public List<JSONObject> getPollResults() {
		List<JSONObject> results = new ArrayList<JSONObject>();
		try {
			JSONArray array = new JSONArray(contentObject.getPropertyString("poll_results", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject result = array.getJSONObject(i);
				results.add(new JSONObject().put("label", re4ctorSection.getCompiledText(result.optString("label")).toString())
						.put("value", result.optDouble("value", 0)));
			}
		} catch (JSONException e) {
			Console.println("Poll results of " + contentObject.objectId + " are not a JSON array", e);
		}
		return results;
	}

	@Override
	public String getModelObjectId() {
		return contentObject.objectId;
	}
}
