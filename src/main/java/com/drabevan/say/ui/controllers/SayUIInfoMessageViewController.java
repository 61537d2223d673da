/*
 * Shows a survey message with the text-box screen as it is, passing the context and the model to
 * that screen's constructor.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIInfoMessageReactorModel;

/**
 * A message in a survey, then Next.
 */
public class SayUIInfoMessageViewController extends SayUITextBoxViewController {

    public SayUIInfoMessageViewController(Context context, SayUIInfoMessageReactorModel model) {
        super(context, model);
    }
}
