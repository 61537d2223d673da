package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUISettingsMenuReactorModel;
import com.drabevan.say.ui.panel.controllers.SayUIPanelListViewController;

/**
 * A menu as a list under a title bar (see SayUIPanelListViewController); the profile and survey
 * menus are this screen.
 */
public class SayUISettingsMenuViewController extends SayUIPanelListViewController {

    public SayUISettingsMenuViewController(Context context, SayUISettingsMenuReactorModel model) {
        super(context, model);
    }
}
