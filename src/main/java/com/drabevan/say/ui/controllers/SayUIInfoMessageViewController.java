// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIInfoMessageReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIInfoMessageViewController extends SayUIViewController {

    private final SayUIInfoMessageReactorModel model;

    public SayUIInfoMessageViewController(Context context, SayUIInfoMessageReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
