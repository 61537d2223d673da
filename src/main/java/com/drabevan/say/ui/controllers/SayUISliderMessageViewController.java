// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUISliderMessageReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUISliderMessageViewController extends SayUIViewController {

    private final SayUISliderMessageReactorModel model;

    public SayUISliderMessageViewController(Context context, SayUISliderMessageReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
