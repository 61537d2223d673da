// shell: issue 6 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIChoiceInputReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIChoiceInputViewController extends SayUIViewController {

    private final SayUIChoiceInputReactorModel model;

    public SayUIChoiceInputViewController(Context context, SayUIChoiceInputReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
