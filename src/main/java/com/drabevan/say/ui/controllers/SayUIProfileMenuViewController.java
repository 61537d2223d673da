package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIProfileMenuReactorModel;

/**
 * The profile: the respondent's fields, then the menu's entries.
 */
public class SayUIProfileMenuViewController extends SayUISettingsMenuViewController {

    public SayUIProfileMenuViewController(Context context, SayUIProfileMenuReactorModel model) {
        super(context, model);
    }
}
