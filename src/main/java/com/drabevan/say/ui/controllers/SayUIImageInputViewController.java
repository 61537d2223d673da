/*
 * Builds an image question inside the navigation container: the question text, an instruction
 * line, a preview that takes the remaining height, and one button per source label from the model.
 * A button asks the model to capture from its source index and passes showCapture as the callback.
 * showCapture refreshes the instruction, the preview and the navigation state. The constructor
 * restores any earlier answer before the first showCapture, so a picture given before shows again.
 * The fields are protected so subclasses can reuse them, and showPreview can be overridden.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIImageInputReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;

/**
 * Image question: the question, a button per source (camera, library) and the picture taken.
 * Next answers with the picture; the video question's screen extends this one.
 */
public class SayUIImageInputViewController extends SayUIViewController {

    protected SayUIImageInputReactorModel imageInputModel;
    protected TextView instructionView;
    protected ImageView previewView;
    /**
     * One button per source label; a button's index is the source number passed to capture.
     */
    protected Button[] sourceButtons;

    public SayUIImageInputViewController(Context context, SayUIImageInputReactorModel model) {
        super(context);
        this.imageInputModel = model;
        initViews(context);
    }

    @Override
    public SayUIInterface getModel() {
        return imageInputModel;
    }

    private void initViews(Context context) {
        rootView = getNavigationContainer(context);
        // The question views go into navigation_container_view inside the inflated navigation
        // layout, not straight into rootView.
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.navigation_container_view);
        container.addView(getQuestionTextView(context, imageInputModel.getHtmlQuestionText(), imageInputModel.getColorForIdentifier("C2")));
        instructionView = getSubtitleTextView(context, "", imageInputModel.getColorForIdentifier("C9"));
        container.addView(instructionView);

        previewView = new ImageView(context);
        previewView.setAdjustViewBounds(true);
        // A height of 0 with weight 1 lets the preview fill whatever height the question,
        // instruction and buttons leave.
        container.addView(previewView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        String[] labels = imageInputModel.getSourceLabels();
        sourceButtons = new Button[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // A final copy of i for the listener, so the second button always sends source 1.
            final int source = i;
            sourceButtons[i] = new Button(context);
            sourceButtons[i].setText(labels[i]);
            sourceButtons[i].setTextColor(imageInputModel.getColorForIdentifier("C6"));
            setGradientColorsWithShadow(sourceButtons[i], imageInputModel.getColorForIdentifier("C1"), imageInputModel.getColorForIdentifier("C1"));
            setCustomFontForView(context, sourceButtons[i]);
            sourceButtons[i].setOnClickListener(v -> imageInputModel.capture(source, this::showCapture));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(getDpInPx(context, 8), getDpInPx(context, 8), getDpInPx(context, 8), getDpInPx(context, 8));
            buttons.addView(sourceButtons[i], params);
        }
        container.addView(buttons);

        // The earlier answer is loaded before showCapture, so getCurrentFilePath already reflects
        // it.
        imageInputModel.setInitialValueFromAnswerPacket();
        showCapture();
    }

    /**
     * Shows what was captured, if anything; the first source button then takes it again.
     */
    protected void showCapture() {
        String path = imageInputModel.getCurrentFilePath();
        instructionView.setText(imageInputModel.getInstructionText());
        // With no file yet, the preview and the first label stay as they are, and validation still
        // runs.
        if (path != null) {
            showPreview(path);
            sourceButtons[0].setText(imageInputModel.getRetakeLabel());
        }
        validateAnswer();
    }

    protected void showPreview(String path) {
        // BitmapFactory.decodeFile returns null for an unreadable file, which leaves the image
        // view empty.
        previewView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    /**
     * There are three outcomes: the model rejects the answer, which shows its error as Info; the
     * answer is valid but nothing is captured, which gives Skip; a valid capture gives Next.
     */
    public void validateAnswer() {
        if (!imageInputModel.validateAnswer()) {
            navigationContainer.updateNextButton(imageInputModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
        } else if (imageInputModel.getCurrentFilePath() == null) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
        } else {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        }
    }

    @Override
    public Object getAnswer() {
        // The answer comes from the model, not from the views.
        return imageInputModel.getAnswer();
    }
}
