// shell: issue 6 fills this
package com.drabevan.say.ui.controllers;

import android.content.Context;

import com.drabevan.say.ui.contentmodels.SayUIAudioInputReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUIAudioInputViewController extends SayUIViewController {

    private final SayUIAudioInputReactorModel model;

    public SayUIAudioInputViewController(Context context, SayUIAudioInputReactorModel model) {
        super(context);
        this.model = model;
    }

    @Override
    public SayUIInterface getModel() {
        return model;
    }
}
