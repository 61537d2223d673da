package com.drabevan.say.ui.interfaces;

import com.dorvovik.ReactorSection;

import org.json.JSONObject;

/**
 * Model contract of the survey list, as its cards use it.
 */
public interface SayUISurveyListInterface {

    ReactorSection getReactorSection();

    void invokeTarget(String target);

    /** Starts the survey of a card of the survey list. */
    void invokeSurvey(JSONObject survey);
}
