package com.dorvovik.survey;

import com.dorvovik.Console;
import com.dorvovik.StorageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Calendar;

/**
 * What the respondent has done, kept on the device: per survey the time of the latest entry,
 * whether a one-time survey is completed, and the saved state of a paused survey.
 */
public class RespondentState {

	private static final String KEY = "state";

	private final StorageManager storage = new StorageManager("compass_respondent_state");
	private JSONObject state = new JSONObject();

	public RespondentState() {
		try {
			storage.loadPersistentProperties();
			String stored = storage.getPersistentProperty(KEY);
			if (stored != null) {
				state = new JSONObject(stored);
			}
		} catch (IOException | JSONException e) {
			Console.println("No respondent state stored yet");
		}
	}

	/** When the survey was last answered to its end, or null if never. */
	public Calendar getLatestEntryDate(String surveyId) {
		JSONObject entries = state.optJSONObject("entries");
		if (entries == null || !entries.has(surveyId)) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(entries.optLong(surveyId));
		return calendar;
	}

	/** Records an entry made now; a one-time survey is then completed. */
	public void recordEntry(String surveyId, boolean oneTime) {
		put("entries", surveyId, System.currentTimeMillis());
		if (oneTime) {
			put("completed", surveyId, true);
		}
	}

	public boolean isCompleted(String surveyId) {
		JSONObject completed = state.optJSONObject("completed");
		return completed != null && completed.optBoolean(surveyId);
	}

	/** The saved state of the paused survey, or null. */
	public JSONObject getPausedSurvey(String surveyId) {
		JSONObject paused = state.optJSONObject("paused");
		return paused == null ? null : paused.optJSONObject(surveyId);
	}

	/** Saves a paused survey's state; null forgets it. */
	public void setPausedSurvey(String surveyId, JSONObject surveyState) {
		put("paused", surveyId, surveyState);
	}

	/** Forgets everything (the application is reset). */
	public void clear() {
		state = new JSONObject();
		storage.removePersistentProperty(KEY);
	}

	private void put(String group, String surveyId, Object value) {
		try {
			JSONObject values = state.optJSONObject(group);
			if (values == null) {
				values = new JSONObject();
				state.put(group, values);
			}
			if (value == null) {
				values.remove(surveyId);
			} else {
				values.put(surveyId, value);
			}
			storage.setPersistentProperty(KEY, state.toString(), true);
		} catch (JSONException e) {
			Console.println("Could not store the respondent state", e);
		}
	}
}
