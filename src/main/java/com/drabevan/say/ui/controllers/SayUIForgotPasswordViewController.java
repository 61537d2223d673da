// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.drabevan.say.ui.contentmodels.SayUIForgotPasswordReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIForgotPasswordViewController extends SayUIViewController {

    private final SayUIForgotPasswordReactorModel model;

    public SayUIForgotPasswordViewController(Context context, SayUIForgotPasswordReactorModel model, Drawable logoImage) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
