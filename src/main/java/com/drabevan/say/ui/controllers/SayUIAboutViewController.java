// shell: issue 6 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.drabevan.say.ui.contentmodels.SayUIAboutReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIAboutViewController extends SayUIViewController {

    private final SayUIAboutReactorModel model;

    public SayUIAboutViewController(Context context, SayUIAboutReactorModel model, Drawable logoImage) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
