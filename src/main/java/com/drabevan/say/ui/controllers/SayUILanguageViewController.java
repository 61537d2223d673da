// shell: issue 6 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUILanguageReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUILanguageViewController extends SayUIViewController {

    private final SayUILanguageReactorModel model;

    public SayUILanguageViewController(Context context, SayUILanguageReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
