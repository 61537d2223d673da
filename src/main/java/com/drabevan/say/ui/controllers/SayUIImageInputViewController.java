// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIImageInputReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIImageInputViewController extends SayUIViewController {

    private final SayUIImageInputReactorModel model;

    public SayUIImageInputViewController(Context context, SayUIImageInputReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
