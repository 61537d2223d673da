/*
 * Builds the slider question's input inside the text-box screen and keeps the chosen number as the
 * answer. The parent constructor calls addQuestionViews, which reads the model's range, adds the
 * value label and the SeekBar, and only then registers this class as the bar's listener. Each
 * progress change recomputes value and re-runs validateAnswer, so the Next button follows the
 * slider. getAnswer hands the current value, or null when nothing was chosen, to the parent's Next
 * handling.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabevan.say.ui.contentmodels.SayUISliderMessageReactorModel;
import com.drabevan.say.ui.items.SayUINavigationContainer;

/**
 * A message with a slider from the model's min to max; the value chosen shows above it. Next
 * stays in the info state until the slider was moved (or offers Skip for an optional question).
 */
public class SayUISliderMessageViewController extends SayUITextBoxViewController implements SeekBar.OnSeekBarChangeListener {

    private SayUISliderMessageReactorModel sliderModel;
    private TextView valueView;
    /**
     * Null until an initial value exists or the bar is touched; a null answer the model accepts
     * gives Skip instead of Next.
     */
    private Integer value;

    public SayUISliderMessageViewController(Context context, SayUISliderMessageReactorModel model) {
        super(context, model);
    }

    @Override
    protected void addQuestionViews(Context context, LinearLayout layout) {
        // Assigned here and not in the constructor, because this runs from the parent constructor
        // before this class's constructor body.
        sliderModel = (SayUISliderMessageReactorModel) textModel;
        int min = sliderModel.getMinValue();
        // Until a value is chosen the label shows the range, e.g. min 1 and max 10 give "1 – 10".
        valueView = getQuestionTextView(context, min + " – " + sliderModel.getMaxValue(), sliderModel.getColorForIdentifier("C2"));
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(valueView);

        SeekBar seekBar = new SeekBar(context);
        // SeekBar progress starts at 0, so the bar spans max - min steps; with min 1 and max 10
        // the top progress is 9.
        seekBar.setMax(sliderModel.getMaxValue() - min);
        value = sliderModel.getInitialValue();
        if (value != null) {
            // Progress is offset by min, e.g. initial value 6 with min 1 gives progress 5.
            seekBar.setProgress(value - min);
            valueView.setText(String.valueOf(value));
        }
        // Registered after the initial setProgress, so restoring a value does not trigger
        // onProgressChanged and its validation.
        seekBar.setOnSeekBarChangeListener(this);
        int padding = getDpInPx(context, 24);
        seekBar.setPadding(padding, padding / 2, padding, padding / 2);
        layout.addView(seekBar);
    }

    @Override
    public Object getAnswer() {
        return value;
    }

    @Override
    protected void validateAnswer() {
        // The model judges the value, null included; a refusal shows its error text with Next in
        // the info state.
        if (!sliderModel.validateAnswer(value)) {
            navigationContainer.updateNextButton(sliderModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
        } else {
            // A valid null means an optional question left unanswered, so Skip is offered.
            navigationContainer.updateNextButton(null, value == null ? SayUINavigationContainer.NavigationState.StateSkip : SayUINavigationContainer.NavigationState.StateNext);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress back to a value: progress 9 with min 1 gives 10.
        value = sliderModel.getMinValue() + progress;
        valueView.setText(String.valueOf(value));
        validateAnswer();
    }

    /**
     * Touching the slider chooses the value under it, even without moving it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The bar reports only changes, so without this a touch on the current position would
        // leave value null.
        onProgressChanged(seekBar, seekBar.getProgress(), true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
