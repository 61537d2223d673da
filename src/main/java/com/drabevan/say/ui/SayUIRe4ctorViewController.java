package com.drabevan.say.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drabevan.say.ui.controllers.SayUIViewController;
import com.dorvovik.ActivityResultListener;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.ui.controller.Re4ctorViewController;

/**
 * The core's view controller for every SayUI screen. create builds the screen with
 * SayUILibUIFactory.CreateSayUIViewController; the lifecycle, Back and activity results are handed
 * on to it. Saved with the activity's pending result listeners, so its views are transient and
 * handlePostDeserialize joins it to the screen now shown.
 */
public class SayUIRe4ctorViewController extends Re4ctorViewController implements ActivityResultListener {

    private static final long serialVersionUID = 1L;

    private transient SurveyController surveyController;
    private transient SayUIViewController sayUIViewController;

    public SayUIRe4ctorViewController(SurveyController surveyController) {
        this.surveyController = surveyController;
    }

    @Override
    public void create(DisplayableObject object, ReactorSection section, Object parent) {
        super.create(object, section, parent);
        Context context = ReactorController.reactorController.rootActivity;
        if (context == null) {
            context = Re4ctorApplication.currentApp;
        }
        sayUIViewController = SayUILibUIFactory.CreateSayUIViewController(object, section, context, surveyController);
        if (sayUIViewController == null) {
            throw new IllegalStateException("No SayUI screen for " + object.objectId);
        }
    }

    public SayUIViewController getSayUIViewController() {
        return sayUIViewController;
    }

    @Override
    public View getView() {
        return sayUIViewController.getScreenView();
    }

    @Override
    public void viewWillAppear() {
        sayUIViewController.viewWillAppear();
    }

    @Override
    public void viewDidAppear() {
        sayUIViewController.viewDidAppear();
    }

    @Override
    public void viewWillDisappear() {
        sayUIViewController.viewWillDisappear();
    }

    @Override
    public void viewDidDisappear() {
        sayUIViewController.viewDidDisappear();
    }

    /**
     * The screen handles Back first; when it returns true the core's default Back runs.
     */
    @Override
    public void backSelected() {
        if (sayUIViewController.backSelected()) {
            super.backSelected();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sayUIViewController != null) {
            sayUIViewController.getModel().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handlePostDeserialize(Re4ctorViewController current) {
        if (current instanceof SayUIRe4ctorViewController) {
            sayUIViewController = ((SayUIRe4ctorViewController) current).sayUIViewController;
        }
    }
}
