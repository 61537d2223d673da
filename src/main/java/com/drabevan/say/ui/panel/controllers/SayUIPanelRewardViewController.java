/*
 * Displays the reward form's rows through the panel list screen, whose texts the reward model
 * fills with the user's rewards values.
 */
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;

import com.drabevan.say.ui.panel.contentmodels.SayUIPanelRewardReactorModel;

/**
 * A panel list screen (see SayUIPanelListViewController).
 */
public class SayUIPanelRewardViewController extends SayUIPanelListViewController {

    public SayUIPanelRewardViewController(Context context, SayUIPanelRewardReactorModel model) {
        super(context, model);
    }
}
