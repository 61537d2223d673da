// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIFormReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIFormViewController extends SayUIViewController {

    private final SayUIFormReactorModel model;

    public SayUIFormViewController(Context context, SayUIFormReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
