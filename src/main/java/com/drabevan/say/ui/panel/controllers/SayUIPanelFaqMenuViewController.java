/*
 * Hands the FAQ menu model to the panel list screen, whose rows invoke each entry's target when it
 * has one.
 */
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;

import com.drabevan.say.ui.panel.contentmodels.SayUIPanelFaqMenuReactorModel;

/**
 * A panel list screen (see SayUIPanelListViewController).
 */
public class SayUIPanelFaqMenuViewController extends SayUIPanelListViewController {

    public SayUIPanelFaqMenuViewController(Context context, SayUIPanelFaqMenuReactorModel model) {
        super(context, model);
    }
}
