// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUISettingsMenuReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUISettingsMenuViewController extends SayUIViewController {

    private final SayUISettingsMenuReactorModel model;

    public SayUISettingsMenuViewController(Context context, SayUISettingsMenuReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
