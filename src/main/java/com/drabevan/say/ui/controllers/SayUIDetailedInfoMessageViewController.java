// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIDetailedInfoMessageReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIDetailedInfoMessageViewController extends SayUIViewController {

    private final SayUIDetailedInfoMessageReactorModel model;

    public SayUIDetailedInfoMessageViewController(Context context, SayUIDetailedInfoMessageReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
