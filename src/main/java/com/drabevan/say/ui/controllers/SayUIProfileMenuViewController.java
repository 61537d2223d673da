// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIProfileMenuReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIProfileMenuViewController extends SayUIViewController {

    private final SayUIProfileMenuReactorModel model;

    public SayUIProfileMenuViewController(Context context, SayUIProfileMenuReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
