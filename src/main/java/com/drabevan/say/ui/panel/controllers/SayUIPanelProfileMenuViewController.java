// shell: issue 7 fills this
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;

import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelProfileMenuReactorModel;

public class SayUIPanelProfileMenuViewController extends SayUIViewController {

    private final SayUIPanelProfileMenuReactorModel model;

    public SayUIPanelProfileMenuViewController(Context context, SayUIPanelProfileMenuReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
