// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIMultitypeBarcodeInputReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIMultitypeBarcodeInputViewController extends SayUIViewController {

    private final SayUIMultitypeBarcodeInputReactorModel model;

    public SayUIMultitypeBarcodeInputViewController(Context context, SayUIMultitypeBarcodeInputReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
