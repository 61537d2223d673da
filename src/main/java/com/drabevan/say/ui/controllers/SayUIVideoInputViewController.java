// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIVideoInputReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIVideoInputViewController extends SayUIViewController {

    private final SayUIVideoInputReactorModel model;

    public SayUIVideoInputViewController(Context context, SayUIVideoInputReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
