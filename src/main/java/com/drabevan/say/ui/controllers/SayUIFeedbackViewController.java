// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIFeedbackReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIFeedbackViewController extends SayUIViewController {

    private final SayUIFeedbackReactorModel model;

    public SayUIFeedbackViewController(Context context, SayUIFeedbackReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
