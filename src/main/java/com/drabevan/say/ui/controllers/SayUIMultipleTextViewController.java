/*
 * Builds a question screen that shows a model's item list as category titles and text or numeric
 * input fields, with dividers between them. Changes to the text or focus of any field send every
 * field's current text to the model and revalidate, and the result drives the navigation
 * container's next button and extended FAB. While the navigation state is jump-inside-question,
 * the next button moves focus from field to field. Otherwise it leaves the question. The answer is
 * a JSON object keyed by each field's tag, which is its item id.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIMultipleNumericReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMultipleTextReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUIMultipleNumericInterface;
import com.drabevan.say.ui.interfaces.SayUIMultipleTextInterface;
import com.drabevan.say.ui.interfaces.SayUITextInputInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.ReactorController;
import com.dorvovik.ui.DecimalInputFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SayUIMultipleTextViewController extends SayUIViewController {

    private SayUIMultipleTextInterface multipleTextModel;
    /**
     * Holds the inputs in the order their items appear in the list. Validation, text snapshots,
     * answers and focus cycling all use this order.
     */
    protected ArrayList<EditText> textInputs;

    /**
     * Set when an input gains focus and never reset when it loses focus, so it holds the input
     * that last had focus.
     */
    private EditText currentlyFocusedInput;

    /**
     * Instantiates a new Say ui multiple text view controller.
     *
     * @param context the context
     * @param model   the model
     */
    public SayUIMultipleTextViewController(Context context, SayUIMultipleTextInterface model) {
        super(context);
        // The model must be assigned before initViews runs, because building the views reads it
        // throughout.
        this.multipleTextModel = model;
        initViews(context, null);
    }

    @Override
    public SayUIInterface getModel() {
        return this.multipleTextModel;
    }

    /**
     * Init views.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    protected void initViews(Context context, AttributeSet attrs) {
        // The question layout is inflated into the navigation container's inner view, and all
        // later lookups search rootView for it.
        this.rootView = this.getNavigationContainer(context);
        ViewGroup navigationContainerView = (ViewGroup) this.rootView.findViewById(R.id.navigation_container_view);
        LayoutInflater inflater = LayoutInflater.from(context);
        View childView = inflater.inflate(R.layout.say_ui_multiple_text_layout, null);
        navigationContainerView.addView(childView);

        int padding = getDpInPx(context, 20);
        LinearLayout itemsContainer = rootView.findViewById(R.id.multiple_text_layout);

        boolean isNumericContainer = this.multipleTextModel instanceof SayUIMultipleNumericInterface;
        String questionText = this.multipleTextModel.getQuestionText();
        // For numeric questions a non-empty top label is appended in parentheses, so "Weight" with
        // label "kg" becomes "Weight (kg)".
        if (isNumericContainer && ((this.multipleTextModel.getTopLabel() != null) && !(multipleTextModel.getTopLabel().isEmpty()))) {
            questionText += " (" + multipleTextModel.getTopLabel() + ")";
        }
        TextView questionTextView = getQuestionTextView(context, multipleTextModel.getHtmlText(questionText), this.multipleTextModel.getColorForIdentifier("C2"));
        questionTextView.setPadding(padding, padding, padding, 0);
        itemsContainer.addView(questionTextView, 0);
        // Instructions are shown only for required questions, and they are placed at index 1,
        // directly under the question text.
        if (!this.multipleTextModel.isOptionalResponse()) {
            TextView instructionsTextView = getSubtitleTextView(context, this.multipleTextModel.getInstructionText(), this.multipleTextModel.getColorForIdentifier("C9"));
            instructionsTextView.setPadding(padding, padding, padding, 0);
            itemsContainer.addView(instructionsTextView, 1);
        }

        itemsContainer.addView(getDivider(context));

        // Must run before addItems, because each input's starting text comes from getInitialValue.
        this.multipleTextModel.setInitialValueFromAnswerPacket();
        this.textInputs = new ArrayList<>();

        // The cast requires the model to be a SayUIMultipleTextReactorModel; any other
        // implementation throws ClassCastException here.
        this.checkAlternativeVisibility(((SayUIMultipleTextReactorModel) this.multipleTextModel).srvController);

        this.addItems(context, itemsContainer);

        this.navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);

        // Sends the starting texts to the model and validates them, so the next button reflects
        // prefilled answers before the user types anything.
        this.multipleTextModel.onTextChanged(getInputTexts());
        this.validateAnswer(true);
    }

    /**
     * Walks the items in order. String items become category titles or set the current top label.
     * Input items become fields that are registered in textInputs. Excluded items and
     * sum-to-target inputs are skipped.
     */
    private void addItems(Context context, LinearLayout itemsContainer) {
        boolean containerHasInputs = this.multipleTextModel instanceof SayUIMultipleNumericInterface;
        List<JSONObject> items = this.multipleTextModel.getItemList();
        boolean inGroup = false;
        String topLabel = "";
        for (JSONObject item : items) {
            try {
                if(item.optBoolean("isExcluded", false)) {
                    continue;
                }
                if (item.getString("type").equals("string")) {
                    // Question-text strings are skipped here because initViews already shows the
                    // question text.
                    if (!item.optBoolean("is_question_text", false)) {
                        if (item.optBoolean("is_top_label", false)) {
                            // A top label is not shown at this point. It only decides whether
                            // later blank category strings in a numeric container get a row.
                            topLabel = item.optString("itemText");
                        }
                        else {
                            String itemText = item.optString("itemText");
                            // In a numeric container an empty title still gets a row when a top
                            // label has been seen, which keeps spacing, but an empty title with no
                            // top label is skipped. In a text container empty titles are always
                            // skipped.
                            if (!itemText.equals("") || containerHasInputs) {
                                if (itemText.equals("") && topLabel.equals("")) {
                                    continue;
                                }
                                LayoutInflater inflater = LayoutInflater.from(context);
                                View view = inflater.inflate(R.layout.say_ui_multiple_text_category_item, rootView, false);
                                TextView title = view.findViewById(R.id.text_category);
                                setCustomFontForView(context, title);
                                title.setTextColor(multipleTextModel.getColorForIdentifier("C2"));
                                title.setText(multipleTextModel.getHtmlText(item.optString("itemText")));
                                itemsContainer.addView(view);
                            }
                        }
                    }
                } else if (item.getString("type").equals("input")) {
                    boolean isSumToTarget = item.optBoolean("isSumToTarget", false);
                    if (isSumToTarget) {
                        continue;
                    }
                    View inputView;
                    if (containerHasInputs) {
                        inputView =  LayoutInflater.from(ReactorController.reactorController.rootActivity).inflate(R.layout.say_ui_multiple_numeric_item, rootView, false);
                    } else {
                        inputView = LayoutInflater.from(ReactorController.reactorController.rootActivity).inflate(R.layout.say_ui_multiple_text_item, rootView, false);
                    }
                    TextInputLayout parent = inputView.findViewById(R.id.text_input_layout);
                    TextInputEditText textInput = inputView.findViewById(R.id.text_input);

                    setItemInputColors(multipleTextModel.getColorForIdentifier("C2"), parent, textInput);
                    setCustomFontForView(context, textInput);

                    // indexOf finds the item's position, so the item that follows it can be
                    // checked.
                    int currentItemIndex = items.indexOf(item);
                    int nextItemIndex = currentItemIndex + 1;

                    // A group ends at an input that is followed by a non-input item or that ends
                    // the list. Example: for [input, input, string, input], a divider follows the
                    // second input. No divider follows the fourth because it is last.
                    if (nextItemIndex < items.size()) {
                        if (!items.get(nextItemIndex).getString("type").equals("input")) {
                            inGroup = true;
                        }
                    } else if (nextItemIndex == items.size()) {
                        inGroup = true;
                    }
                    this.textInputs.add(textInput);
                    // input_type 5 is a decimal input
                    if (item.optInt("input_type") == SayUIMultipleNumericReactorModel.INPUT_TYPE_DECIMAL) {
                        textInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                    String hint = item.optString("itemLabel");
                    if (hint != null) {
                        parent.setHint(multipleTextModel.getHtmlText(item.optString("itemLabel")));
                    }
                    String inputId = item.optString("id");
                    if (inputId != null) {
                        String answer = this.multipleTextModel.getInitialValue(inputId);
                        textInput.setText(answer);
                        // The tag stores the item id, which getAnswer uses as the JSON key.
                        textInput.setTag(inputId);
                        setConstraints(textInput, inputId);
                    }

                    // The listener is added after setText, so loading the initial answer does not
                    // trigger validation or FAB updates.
                    textInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // Typing puts navigation into jump-inside-question, so the next button
                            // moves focus between fields instead of leaving the question.
                            navigationContainer.setCurrentNavigationState(SayUINavigationContainer.NavigationState.StateJumpInsideQuestion);
                            multipleTextModel.onTextChanged(SayUIMultipleTextViewController.this.getInputTexts());
                            SayUIMultipleTextViewController.this.validateAnswer(true);
                            // The FAB changes only for a change with a nonzero position or length.
                            // It is hidden when the model asks for it, or when an optional
                            // question's field was just emptied.
                            if (start != 0 || before != 0 || count != 0) {
                                if (multipleTextModel.shouldHideExtendedFab() || (multipleTextModel.isOptionalResponse() && "".equals(charSequence.toString()))) {
                                    navigationContainer.hideStaticExtendedFab();
                                } else {
                                    navigationContainer.showStaticExtendedFab(multipleTextModel.getValidationErrorString());
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });
                    textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            // Focus gain records the input for invokeNextButton and
                            // viewWillDisappear. Both gaining and losing focus revalidate.
                            if (b) {
                                currentlyFocusedInput = (EditText) view;
                            }
                            navigationContainer.setCurrentNavigationState(SayUINavigationContainer.NavigationState.StateJumpInsideQuestion);
                            multipleTextModel.onTextChanged(SayUIMultipleTextViewController.this.getInputTexts());
                            validateAnswer(true);
                            if (b) {
                                // On optional questions focus changes leave the FAB as it is. Only
                                // required ones show or hide it.
                                if (!multipleTextModel.isOptionalResponse()) {
                                    if (multipleTextModel.shouldHideExtendedFab())
                                        navigationContainer.hideStaticExtendedFab();
                                    else
                                        navigationContainer.showStaticExtendedFab(multipleTextModel.getValidationErrorString());
                                }

                            }
                        }
                    });
                    itemsContainer.addView(inputView);
                    if (inGroup && nextItemIndex != items.size()) {
                        itemsContainer.addView(this.getDivider(context));
                        inGroup = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cursor uses colour C8, while text, hint layout and underline use the colour passed in.
     */
    private void setItemInputColors(int color, TextInputLayout parent, TextInputEditText textInput) {
        textInput.setTextColor(color);
        setInputTextLayoutColor(color, parent);
        setUnderlineColor(color, textInput);
        setCursorColor(textInput, multipleTextModel.getColorForIdentifier("C8"));
    }

    /**
     * Requires the field's background to be a StateListDrawable. The first layer of every
     * LayerDrawable state is cast to GradientDrawable and gets a 1dp stroke in the given colour.
     * Any other background shape throws ClassCastException.
     */
    private void setUnderlineColor(int color, TextInputEditText textInput) {
        int thicknessInDp = 1;
        Context context = textInput.getContext();
        int thicknessInPx = getDpInPx(context, thicknessInDp);
        StateListDrawable states = (StateListDrawable) textInput.getBackground();
        DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) states.getConstantState();
        for (Drawable drawable : containerState.getChildren()) {
            if (drawable != null && drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
                gradientDrawable.setStroke(thicknessInPx, color);
            }
        }
    }

    /**
     * The result comes from the model. This method picks the navigation state: Next when the
     * answer is valid, Skip when it is invalid but optional with every field empty, and otherwise
     * an error state with the model's error text.
     */
    public boolean validateAnswer(boolean showError) {
        boolean answerIsValid = false;
        // Stays true only if every field is empty, including the case with no fields at all.
        boolean optionalEmptyAnswer = true;
        SayUINavigationContainer.NavigationState navigationState = SayUINavigationContainer.NavigationState.StateNext;

        String vals[] = new String[this.textInputs.size()];
        for (int i = 0; i < this.textInputs.size(); i++) {
            EditText input = this.textInputs.get(i);
            String text = input.getText().toString();
            vals[i] = text;
            if (!text.equals("")) {
                optionalEmptyAnswer = false;
            }
        }
        answerIsValid = this.multipleTextModel.validateAnswer(vals);

        if (!answerIsValid) {
            if(this.multipleTextModel.isOptionalResponse() && optionalEmptyAnswer) {
                navigationState = SayUINavigationContainer.NavigationState.StateSkip;
                this.navigationContainer.updateNextButton(null, navigationState);
            } else {
                // Keeps jump-inside-question while the user moves between fields, so the next
                // button keeps moving focus; otherwise it shows the info state.
                navigationState = (this.navigationContainer.getCurrentNavigationState() == SayUINavigationContainer.NavigationState.StateJumpInsideQuestion) ? SayUINavigationContainer.NavigationState.StateJumpInsideQuestion : SayUINavigationContainer.NavigationState.StateInfo;
                String errorText = this.multipleTextModel.getValidationErrorString();
                this.navigationContainer.updateNextButton(errorText, navigationState);
            }
        } else {
            this.navigationContainer.updateNextButton(null, navigationState);
        }

        return answerIsValid;
    }

    @Override
    public Object getAnswer() {
        JSONObject answerPacket = new JSONObject();
        for (EditText input : this.textInputs) {
            try {
                // putOpt adds nothing for a null key or value. Each field keyed by its item id
                // gives, for example, {"a1":"12","a2":""}.
                answerPacket.putOpt((String) input.getTag(), input.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this.multipleTextModel.getAnswer(answerPacket);
    }

    public void checkAlternativeVisibility(Object controller) {
        this.multipleTextModel.checkAlternativeVisibility(controller);
    }

    /**
     * The order of steps matters because later settings replace earlier ones. A field that is both
     * numbers-only and a phone number ends with the phone type, and a decimal field with places
     * allowed gets its own filter and the decimal number type.
     */
    public void setConstraints(EditText editText, String inputId) {
        SayUITextInputInterface inputModel = this.multipleTextModel.getTextInputModel(inputId);
        // The length limit applies only to plain text fields; a negative maximum means no limit.
        if(inputModel.getInputMaxSize() >= 0 && !inputModel.isDecimalField() && !inputModel.isNumericField()) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(inputModel.getInputMaxSize());
            editText.setFilters(filterArray);
        }

        if (inputModel.acceptNumbersOnly()) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        if (inputModel.isPasswordField()) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        if(inputModel.isPhoneNumber()) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        if(inputModel.isDecimalField()) {
            int allowedDecimalPlaces = inputModel.getDecimalPlacesAllowed();
            if(allowedDecimalPlaces > 0) {
                // Replaces the filter array outright; length limits are never set for decimal
                // fields, so none are lost here.
                editText.setFilters(new InputFilter[] { new DecimalInputFilter(allowedDecimalPlaces) });
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
    }

    /**
     * Returns the texts in textInputs order without validating them. The model reads them by
     * position.
     */
    private String[] getInputTexts() {
        String vals[] = new String[this.textInputs.size()];
        for (int i = 0; i < this.textInputs.size(); i++) {
            EditText input = this.textInputs.get(i);
            vals[i] = input.getText().toString();
        }

        return vals;
    }

    @Override
    public void invokeNextButton() {
        // Inside the question the next button moves focus to the following field and wraps around:
        // with three fields and index 2 focused, the index becomes 3, which is out of range, so
        // field 0 gets focus. Nothing happens if no field has had focus yet.
        if(this.navigationContainer.getCurrentNavigationState() == SayUINavigationContainer.NavigationState.StateJumpInsideQuestion) {
            if (this.currentlyFocusedInput != null) {
                int nextInputIndex = this.textInputs.indexOf(this.currentlyFocusedInput) + 1;
                if (nextInputIndex >= this.textInputs.size()) {
                    this.textInputs.get(0).requestFocus();
                } else {
                    this.textInputs.get(nextInputIndex).requestFocus();
                }
            }
        } else {
            // Hides the FAB before the base class leaves the question.
            this.navigationContainer.hideStaticExtendedFab();
            super.invokeNextButton();
        }
    }

    /**
     * The divider is an empty TextView whose height comes from 10dp of top and bottom padding. Its
     * background drawable is tinted with colour C6 using MULTIPLY.
     */
    private View getDivider(Context context) {
        TextView divider = new TextView(context);
        int commentsAndDiscardButtonTopBottomMargin = getDpInPx(context, 10);
        divider.setPadding(0, commentsAndDiscardButtonTopBottomMargin, 0, commentsAndDiscardButtonTopBottomMargin);
        LinearLayout.LayoutParams divLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        divLayoutParams.setMargins(0,0,0,0);
        divider.setLayoutParams(divLayoutParams);
        Drawable dividerDrawable = context.getResources().getDrawable(R.drawable.custom_divider);
        dividerDrawable.setColorFilter(multipleTextModel.getColorForIdentifier("C6"), PorterDuff.Mode.MULTIPLY);
        divider.setBackground(dividerDrawable);
        return divider;
    }

    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();

        // Clears focus and hides the soft keyboard using the window token of the last focused
        // input, so the keyboard does not stay open after the screen goes away.
        if(currentlyFocusedInput != null) {
            currentlyFocusedInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) multipleTextModel.getCurrentApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentlyFocusedInput.getWindowToken(), 0);
        }
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
    }
}
