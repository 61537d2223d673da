// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIWebViewReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIWebViewController extends SayUIViewController {

    private final SayUIWebViewReactorModel model;

    public SayUIWebViewController(Context context, SayUIWebViewReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
