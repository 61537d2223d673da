package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Form;
import com.dorvovik.survey.SurveyController;

/**
 * A message in a survey with a title, a body and an image (sayUIObjectType
 * detailed_info_message), then Next.
 */
public class SayUIDetailedInfoMessageReactorModel extends SayUIInfoMessageReactorModel {

    public SayUIDetailedInfoMessageReactorModel(SurveyController srvController, Form form, ReactorSection re4ctorSection) {
        super(srvController, form, re4ctorSection);
    }
}
