// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUISurveyMenuReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUISurveyMenuViewController extends SayUIViewController {

    private final SayUISurveyMenuReactorModel model;

    public SayUISurveyMenuViewController(Context context, SayUISurveyMenuReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
