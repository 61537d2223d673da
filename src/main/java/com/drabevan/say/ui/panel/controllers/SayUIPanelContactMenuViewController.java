/*
 * Shows the contact model's rows through the shared panel list screen, which builds every view;
 * this class only narrows the model type.
 */
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;

import com.drabevan.say.ui.panel.contentmodels.SayUIPanelContactMenuReactorModel;

/**
 * A panel list screen (see SayUIPanelListViewController).
 */
public class SayUIPanelContactMenuViewController extends SayUIPanelListViewController {

    public SayUIPanelContactMenuViewController(Context context, SayUIPanelContactMenuReactorModel model) {
        super(context, model);
    }
}
