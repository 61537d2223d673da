// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.drabevan.say.ui.contentmodels.SayUILandingPageModel;
import com.drabevan.say.ui.contentmodels.SayUIMenuReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUILandingPageViewController extends SayUIViewController {

    private final SayUILandingPageModel model;

    public SayUILandingPageViewController(Context context, SayUILandingPageModel model, SayUIMenuReactorModel menuModel, int fixedColumns, Drawable topBarImage) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
