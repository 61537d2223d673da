package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIDetailedInfoMessageReactorModel;

/**
 * A message in a survey with a title, a body and an image, then Next.
 */
public class SayUIDetailedInfoMessageViewController extends SayUITextBoxViewController {

    public SayUIDetailedInfoMessageViewController(Context context, SayUIDetailedInfoMessageReactorModel model) {
        super(context, model);
    }
}
