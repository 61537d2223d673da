// shell: issue 7 fills this
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;

import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelFaqMenuReactorModel;

public class SayUIPanelFaqMenuViewController extends SayUIViewController {

    private final SayUIPanelFaqMenuReactorModel model;

    public SayUIPanelFaqMenuViewController(Context context, SayUIPanelFaqMenuReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
