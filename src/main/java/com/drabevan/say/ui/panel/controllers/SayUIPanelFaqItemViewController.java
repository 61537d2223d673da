// shell: issue 7 fills this
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;

import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelFaqItemReactorModel;

public class SayUIPanelFaqItemViewController extends SayUIViewController {

    private final SayUIPanelFaqItemReactorModel model;

    public SayUIPanelFaqItemViewController(Context context, SayUIPanelFaqItemReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
