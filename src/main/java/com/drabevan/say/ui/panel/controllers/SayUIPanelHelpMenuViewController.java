// shell: issue 7 fills this
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;

import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelHelpMenuReactorModel;

public class SayUIPanelHelpMenuViewController extends SayUIViewController {

    private final SayUIPanelHelpMenuReactorModel model;

    public SayUIPanelHelpMenuViewController(Context context, SayUIPanelHelpMenuReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
