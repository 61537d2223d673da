/*
 * Passes an FAQ item's model to the panel list screen, which lays out the title bar and one row
 * per non-excluded form item.
 */
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;

import com.drabevan.say.ui.panel.contentmodels.SayUIPanelFaqItemReactorModel;

/**
 * A panel list screen (see SayUIPanelListViewController).
 */
public class SayUIPanelFaqItemViewController extends SayUIPanelListViewController {

    public SayUIPanelFaqItemViewController(Context context, SayUIPanelFaqItemReactorModel model) {
        super(context, model);
    }
}
