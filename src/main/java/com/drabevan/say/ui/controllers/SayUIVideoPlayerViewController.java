// shell: issue 7 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIVideoPlayerReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIVideoPlayerViewController extends SayUIViewController {

    private final SayUIVideoPlayerReactorModel model;

    public SayUIVideoPlayerViewController(Context context, SayUIVideoPlayerReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
