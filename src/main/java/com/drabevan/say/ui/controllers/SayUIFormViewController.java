package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIFormReactorModel;

/**
 * A form to read and answer with one of its commands, such as the privacy form.
 */
public class SayUIFormViewController extends SayUITextBoxViewController {

    public SayUIFormViewController(Context context, SayUIFormReactorModel model) {
        super(context, model);
    }
}
