// shell: issue 7 fills this
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;

import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelRewardReactorModel;

public class SayUIPanelRewardViewController extends SayUIViewController {

    private final SayUIPanelRewardReactorModel model;

    public SayUIPanelRewardViewController(Context context, SayUIPanelRewardReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
