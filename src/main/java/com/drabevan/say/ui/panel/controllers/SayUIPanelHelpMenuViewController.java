/*
 * Lets the help menu reuse the panel list screen unchanged; the constructor only fixes which model
 * type it accepts.
 */
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;

import com.drabevan.say.ui.panel.contentmodels.SayUIPanelHelpMenuReactorModel;

/**
 * A panel list screen (see SayUIPanelListViewController).
 */
public class SayUIPanelHelpMenuViewController extends SayUIPanelListViewController {

    public SayUIPanelHelpMenuViewController(Context context, SayUIPanelHelpMenuReactorModel model) {
        super(context, model);
    }
}
