package com.dorvovik.survey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The survey list the server sends after login: {"surveys":[…], "folders":[…]}. A survey entry
 * has id, name, description, icon, points, duration, progress, highlight, status, folderid, and
 * for reminders one_time, stop_publish and reminders (as on CompassSurveyObject); a web item has
 * type "webitem" and web_item_url (and web_item_open_internal, web_item_show_on_side_menu). A
 * folder has type "folder", folderid, foldername, foldershowonsidemenu and icon. Also keeps which
 * folder the next survey list screen opens.
 */
public class SurveyListController {

	private JSONObject surveyList = new JSONObject();
	private String openFolderId;

	public JSONObject getSurveyList() {
		return surveyList;
	}

	public void setSurveyList(JSONObject surveyList) {
		this.surveyList = surveyList;
	}

	/** The surveys of the list that have reminders. */
	public CompassSurveyObject[] getAllSurveyReminders() {
		List<CompassSurveyObject> result = new ArrayList<CompassSurveyObject>();
		JSONArray surveys = surveyList.optJSONArray("surveys");
		for (int i = 0; surveys != null && i < surveys.length(); i++) {
			JSONObject entry = surveys.optJSONObject(i);
			if (entry != null && entry.has("reminders")) {
				result.add(new CompassSurveyObject(entry));
			}
		}
		return result.toArray(new CompassSurveyObject[0]);
	}

	/** The next survey list screen shows this folder's surveys. */
	public void openFolder(String folderId) {
		openFolderId = folderId;
	}

	/** The folder a new survey list screen shows (null: the top level); asking clears it. */
	public String takeOpenFolder() {
		String folderId = openFolderId;
		openFolderId = null;
		return folderId;
	}
}
