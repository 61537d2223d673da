package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Form;
import com.dorvovik.survey.SurveyController;

/**
 * A message in a survey (sayUIObjectType info_message): the form's texts, then Next.
 */
public class SayUIInfoMessageReactorModel extends SayUITextBoxReactorModel {

    public SayUIInfoMessageReactorModel(SurveyController srvController, Form form, ReactorSection re4ctorSection) {
        super(form, re4ctorSection);
        this.srvController = srvController;
    }
}
