/*
 * Builds a feedback answer area with an optional instruction, a five-star bar that moves in whole
 * stars, and a multi-line text field. Both controls run validation again on every change.
 * validateAnswer gives the star count (null for zero) and the text to the model, then sets the
 * navigation button to the model's error hint, Skip or Next. getAnswer packs the rounded star
 * count and the raw text into a two-element array. The fields are set only in addQuestionViews, so
 * validation, the answer and Next all need that method to have run first.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.drabevan.say.ui.contentmodels.SayUIFeedbackReactorModel;
import com.drabevan.say.ui.interfaces.SayUIFeedbackInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;

/**
 * Feedback: the instruction, five stars and a text field below the question. Next shows the
 * model's hint while the answer is not valid, and Skip when nothing is given and nothing is
 * needed.
 */
public class SayUIFeedbackViewController extends SayUITextBoxViewController {

    /**
     * Cast from the inherited textModel in addQuestionViews, and null until that method runs.
     */
    private SayUIFeedbackInterface feedbackModel;
    private RatingBar ratingBar;
    private EditText textInput;

    public SayUIFeedbackViewController(Context context, SayUIFeedbackReactorModel model) {
        super(context, model);
    }

    @Override
    protected void addQuestionViews(Context context, LinearLayout layout) {
        feedbackModel = (SayUIFeedbackReactorModel) textModel;
        // The instruction line is added only when its text is non-empty.
        if (feedbackModel.getInstructionText().length() > 0) {
            layout.addView(getSubtitleTextView(context, feedbackModel.getInstructionText(), feedbackModel.getColorForIdentifier("C4")));
        }
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // A step of 1 keeps ratings whole, so Math.round later yields 0 to 5.
        ratingBar.setStepSize(1);
        // fromUser is ignored, so a rating set from code also runs validation again.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> validateAnswer());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(getDpInPx(context, 16), 0, 0, 0);
        layout.addView(ratingBar, params);

        textInput = new EditText(context);
        textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        textInput.setMinLines(3);
        textInput.setTextColor(feedbackModel.getColorForIdentifier("C2"));
        // Integer.MAX_VALUE means no limit and adds no filter; any smaller value makes
        // LengthFilter cut typed or pasted text at that many characters.
        if (feedbackModel.getTextInputMaxSize() < Integer.MAX_VALUE) {
            textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(feedbackModel.getTextInputMaxSize())});
        }
        setCursorColor(textInput, feedbackModel.getColorForIdentifier("C8"));
        setCustomFontForView(context, textInput);
        textInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Validating after each edit keeps the Next button in step with the text.
            public void afterTextChanged(Editable s) {
                validateAnswer();
            }
        });
        int margin = getDpInPx(context, 16);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(margin, 0, margin, margin);
        layout.addView(textInput, textParams);
    }

    /**
     * The number of stars (0 for none) and the text.
     */
    @Override
    public Object getAnswer() {
        // A rating of 3.0 with "Good" gives {3, "Good"}, and no stars gives {0, text}; the text is
        // not trimmed here.
        return new Object[]{Math.round(ratingBar.getRating()), textInput.getText().toString()};
    }

    @Override
    protected void validateAnswer() {
        int stars = Math.round(ratingBar.getRating());
        String text = textInput.getText().toString();
        // Zero stars is passed as null so the model can tell no rating apart from a rating.
        if (!feedbackModel.validateAnswer(stars > 0 ? stars : null, text)) {
            navigationContainer.updateNextButton(feedbackModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
        } else {
            // Whitespace-only text counts as empty: zero stars with "  " gives Skip, while one
            // star with the same text gives Next.
            boolean empty = stars == 0 && text.trim().length() == 0;
            navigationContainer.updateNextButton(null, empty ? SayUINavigationContainer.NavigationState.StateSkip : SayUINavigationContainer.NavigationState.StateNext);
        }
    }

    @Override
    public void invokeNextButton() {
        // The text field goes to the model's clearFocus before the inherited Next handling runs.
        feedbackModel.clearFocus(textInput);
        super.invokeNextButton();
    }
}
