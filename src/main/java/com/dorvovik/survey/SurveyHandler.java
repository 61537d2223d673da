package com.dorvovik.survey;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.ui.ReactorUIController;
import com.dorvovik.ui.controller.Re4ctorViewController;
import com.drabevan.lclib.reminders.LumiCompassReminderManager;

import org.json.JSONException;

/**
 * Runs surveys: starts one (taking up a paused one where it was left), pauses and stops it, and
 * completes it. On completion the answers go to the server as one packet (answer id = the survey
 * id, its answers as sub-answers), the entry is recorded, and the survey's reminders are
 * activated again. Pausing, stopping and completing all return to the screen the survey was
 * started from.
 */
public class SurveyHandler {

	/** The survey whose reminders are being activated. */
	public CompassSurveyObject currentSurveyObject;

	private final RespondentState respondentState;
	private SurveyInstance currentInstance;
	private Re4ctorViewController startScreen;

	public SurveyHandler(RespondentState respondentState) {
		this.respondentState = respondentState;
	}

	public RespondentState getRespondentState() {
		return respondentState;
	}

	public boolean isSurveyCompleted(String surveyId) {
		return respondentState.isCompleted(surveyId);
	}

	/** The survey being taken, or null; its questions' screens are made for it. */
	public SurveyController getCurrentSurveyInstance() {
		return currentInstance;
	}

	/** The survey object of section with this survey id, or null. */
	public static CompassSurveyObject findSurvey(ReactorSection section, String surveyId) {
		for (ContentObject object : section.getObjects(41)) {
			if (object instanceof CompassSurveyObject && ((CompassSurveyObject) object).getSurveyId().equals(surveyId)) {
				return (CompassSurveyObject) object;
			}
		}
		return null;
	}

	/** Starts the survey, or takes it up where it was paused; false when section has no such survey or a one-time survey is done. */
	public boolean startSurvey(String surveyId, ReactorSection section) {
		CompassSurveyObject survey = findSurvey(section, surveyId);
		if (survey == null || (survey.isOneTimeSurvey() && isSurveyCompleted(surveyId))) {
			ErrorReporter.reportSurveyLogicProblem("Survey " + surveyId + " cannot be started");
			return false;
		}
		SurveyInstance instance = new SurveyInstance(survey, this);
		instance.reactorSection = section;
		startScreen = section.getReactorController().uiController.getCurrentViewController();
		currentInstance = instance;
		try {
			if (respondentState.getPausedSurvey(surveyId) != null) {
				instance.resume(respondentState.getPausedSurvey(surveyId));
				return true;
			}
		} catch (JSONException e) {
			ErrorReporter.reportSurveyLogicProblem("Paused survey " + surveyId + " cannot be taken up: " + e.getMessage());
		}
		instance.start();
		return true;
	}

	/** __userpause: keeps the survey's state for the next start. */
	public void pauseSurvey() {
		if (currentInstance != null) {
			try {
				respondentState.setPausedSurvey(currentInstance.getSurvey().getSurveyId(), currentInstance.toJson());
			} catch (JSONException e) {
				ErrorReporter.reportSurveyLogicProblem("Could not pause: " + e.getMessage());
			}
			leaveSurvey();
		}
	}

	/** __userstop: drops the survey's answers, including a paused state. */
	public void stopSurvey() {
		if (currentInstance != null) {
			respondentState.setPausedSurvey(currentInstance.getSurvey().getSurveyId(), null);
			leaveSurvey();
		}
	}

	void completeSurvey(SurveyInstance instance) {
		CompassSurveyObject survey = instance.getSurvey();
		ReactorSection section = instance.reactorSection;
		section.sendPacket(new AnswerPacket(section.getId(), survey.getSurveyId(), instance.getAnswersOfPath()));
		respondentState.recordEntry(survey.getSurveyId(), survey.isOneTimeSurvey());
		respondentState.setPausedSurvey(survey.getSurveyId(), null);
		leaveSurvey();
		LumiCompassReminderManager.activateReminders(survey, section, this);
	}

	/** Ends the current survey and returns to the screen it was started from. */
	private void leaveSurvey() {
		ReactorUIController ui = currentInstance.reactorSection.getReactorController().uiController;
		currentInstance = null;
		while (ui.getCurrentViewController() != startScreen && ui.back()) {
			// each back takes one question's screen away
		}
	}

	/** Forgets the survey being taken and the respondent's state (the application is reset). */
	public void reset() {
		currentInstance = null;
		respondentState.clear();
	}
}
