// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUITextBoxReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUITextBoxViewController extends SayUIViewController {

    private final SayUITextBoxReactorModel model;

    public SayUITextBoxViewController(Context context, SayUITextBoxReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
