package com.drabevan.say.ui.contentmodels;

import com.drabevan.say.ui.panel.contentmodels.SayUIPanelListReactorModel;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;

/**
 * The settings menu: a list of its entries, each invoking its target (see
 * SayUIPanelListReactorModel). The profile and survey menus build on it.
 */
public class SayUISettingsMenuReactorModel extends SayUIPanelListReactorModel {

    public SayUISettingsMenuReactorModel(ReactorSection re4ctorSection, Menu menu) {
        super(menu, re4ctorSection);
    }
}
