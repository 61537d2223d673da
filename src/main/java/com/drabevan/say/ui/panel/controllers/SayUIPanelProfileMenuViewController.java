/*
 * Shows the profile menu through the panel list screen; the view is fully built in the superclass
 * constructor before this one returns.
 */
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;

import com.drabevan.say.ui.panel.contentmodels.SayUIPanelProfileMenuReactorModel;

/**
 * A panel list screen (see SayUIPanelListViewController).
 */
public class SayUIPanelProfileMenuViewController extends SayUIPanelListViewController {

    public SayUIPanelProfileMenuViewController(Context context, SayUIPanelProfileMenuReactorModel model) {
        super(context, model);
    }
}
