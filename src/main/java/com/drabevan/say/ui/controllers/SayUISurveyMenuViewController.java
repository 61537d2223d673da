package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUISurveyMenuReactorModel;

/**
 * A menu in a survey; the entry chosen answers it.
 */
public class SayUISurveyMenuViewController extends SayUISettingsMenuViewController {

    public SayUISurveyMenuViewController(Context context, SayUISurveyMenuReactorModel model) {
        super(context, model);
    }
}
