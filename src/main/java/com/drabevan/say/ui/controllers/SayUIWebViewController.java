package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIWebViewReactorModel;

/**
 * A web page: the rewards page or a text box with content-web-url.
 */
public class SayUIWebViewController extends SayUITextBoxViewController {

    public SayUIWebViewController(Context context, SayUIWebViewReactorModel model) {
        super(context, model);
    }
}
