/*
 * Renders a form screen from the model's item list. Each non-excluded item of type label, numeric
 * or boolean becomes a table row followed by a thin separator row, and the navigation container's
 * next button is kept in step with the entered values. Input listeners set the shared
 * anyValueChanged flag and call validateAnswer, which picks between the skip, error info and next
 * states from the model's verdict on the collected rows. Items of type multibutton and button do
 * not become rows; they set up an extra action button and custom next-button text, and the chosen
 * action travels with the rows into the answer packet built by getAnswer. The constructor runs
 * initViews, so all views exist once construction returns.
 */
package com.drabevan.say.ui.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIMultitypeInputReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.ReactorController;
import com.dorvovik.ui.DecimalInputFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses rootView, navigationContainer, actionButton and actionAnswer without declaring them,
 * relying on the base class to supply them.
 */
public class SayUIMultitypeInputViewController extends SayUIViewController {
    private TableLayout tableLayout = null;
    /**
     * Holds only the content rows built by the create methods, each tagged with its item id.
     * Separator rows are left out, so this is the set the model validates and packs into the
     * answer.
     */
    protected ArrayList<TableRow> tableRows = null;
    /**
     * Action sent with the answer: "button" when the custom next button was used, a one-based
     * index string such as "2" for a multibutton choice, or null when no action was taken.
     */
    private String action_answer = null;
    /**
     * Starts false and turns true on a restored answer packet, an edit, a check change or a
     * multibutton choice. While it is false and all inputs are optional, validateAnswer offers
     * skipping instead of next.
     */
    boolean anyValueChanged = false;
    private List<JSONObject> items = null;
    /**
     * Label of the last item of type "button"; when non-empty it replaces the next button's text
     * once the answer is valid.
     */
    private String customNextButtonText = null;
    private boolean usingCustomNextButton = false;
    /**
     * Text for the navigation action button, taken from the last multibutton item that has at
     * least one action label.
     */
    private String customButtonText = null;
    private SayUIMultitypeInputReactorModel multitypeInputReactorModel = null;
    /**
     * Action labels of the last multibutton item scanned; invokeCustomButton reads them to choose
     * between a dialog and a direct answer.
     */
    private JSONArray actionLabels = null;

    // We need to keep track of the currently focused input field because when the view disappears, it needs to lose focus as well
    private EditText currentlyFocusedInput;

    public SayUIMultitypeInputViewController(final Context context, final SayUIMultitypeInputReactorModel multitypeInputReactorModel) {
        super(context);
        this.multitypeInputReactorModel = multitypeInputReactorModel;
        this.initViews(context, null);
    }

    @Override
    public SayUIInterface getModel() {
        return multitypeInputReactorModel;
    }

    /**
     * Order matters here. initMultiButton needs rootView to find the action button, the restored
     * answer packet must be set before createItems so the inputs can read their initial values,
     * and validateAnswer must run last because it checks the rows that createItems fills.
     */
    protected void initViews(final Context context, AttributeSet attrs) {
        this.items = this.multitypeInputReactorModel.getItemList();
        this.tableRows = new ArrayList<TableRow>();
        this.rootView = this.getNavigationContainer(context);

        initMultiButton();

        View v = LayoutInflater.from(context).inflate(R.layout.say_ui_multitype_layout, null);
        ViewGroup container = (ViewGroup)this.rootView.findViewById(R.id.navigation_container_view);
        container.addView(v);
        
        this.tableLayout = (TableLayout)this.rootView.findViewById(R.id.multitypeLayout);
        // A restored answer counts as a change, so a form with only optional inputs shows next
        // rather than skip when reopened with earlier values.
        if(multitypeInputReactorModel.setInitialValueFromAnswerPacket() != null)
            this.anyValueChanged = true;
        checkAlternativeVisibility(multitypeInputReactorModel.srvController);

        this.createItems(context);
        this.validateAnswer();
    }


    /**
     * Forwards to the model; setup calls it with the model's srvController before any rows are
     * built.
     */
    public void checkAlternativeVisibility(Object srvController) {
        multitypeInputReactorModel.checkAlternativeVisibility(srvController);
    }

    /**
     * Runs only when no actionButton is set by the base class. Every item is checked, so a later
     * multibutton or button item overrides text from an earlier one. For a multibutton with labels
     * ["Call","Mail"] the button shows the item's own label and opens a choice; with just ["Call"]
     * it shows "Call" and acts at once; with no labels no button text is set.
     */
    private void initMultiButton() {
        if (this.actionButton == null) {
            for (int i = 0; i < this.items.size(); i++) {
                JSONObject currentItemObject = this.items.get(i);
                if (!currentItemObject.optString("type", "").equals(""))
                {
                    if(currentItemObject.optString("type").equalsIgnoreCase("multibutton") ) {
                        actionLabels = currentItemObject.optJSONArray("action_labels");
                        if (actionLabels != null && actionLabels.length() > 1)
                            this.customButtonText = currentItemObject.optString("label");
                        else if (actionLabels != null && actionLabels.length() == 1)
                            this.customButtonText = actionLabels.optString(0);
                    }
                    if(currentItemObject.optString("type").equalsIgnoreCase("button"))
                        customNextButtonText = currentItemObject.optString("label");
                }
            }
            // The navigation container's custom button carries the multibutton's text and opens
            // its actions.
            if (this.customButtonText != null) {
                TextView customButton = this.rootView.findViewById(R.id.navigation_action_button);
                customButton.setText(this.customButtonText);
                customButton.setVisibility(View.VISIBLE);
                customButton.setOnClickListener(v -> invokeCustomButton());
            }
        }
    }

    /**
     * When validateAnswer has switched to the custom next text, the answer carries the action
     * "button" before the base class proceeds; otherwise action_answer keeps whatever it held.
     */
    public void invokeNextButton()
    {
        if (usingCustomNextButton)
            action_answer = "button";
        super.invokeNextButton();
    }

    /**
     * With a base-class action button, the base handles the click. Otherwise two or more labels
     * open a dialog listing the non-empty labels plus a cancel button, and a single label answers
     * "1" immediately. Both paths mark the form changed and pass the current answer packet with
     * the action to the model.
     */
    public void invokeCustomButton() {
        if (this.actionButton != null) {
            super.invokeCustomButton();
        }
        else{

         if(actionLabels.length() > 1)
        {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.multitypeInputReactorModel.getRootActivity());

        List <String> labels = new ArrayList<String>();
        for (int i = 0; i < actionLabels.length(); i++) {
            if (!actionLabels.optString(i).equals(""))
                labels.add(actionLabels.optString(i));
        }

             AlertDialog.OnClickListener clickListener = new AlertDialog.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     // The dialog reports a zero-based position, so picking the second entry gives
                     // which = 1 and the action string "2".
                     action_answer = String.valueOf(which + 1);
                     anyValueChanged = true;
                     multitypeInputReactorModel.invokeNextButton(getAnswer(), action_answer);
                 }
             };

             builder.setItems(labels.toArray(new CharSequence[labels.size()]), clickListener);
             AlertDialog.OnClickListener cancelClickListener = new AlertDialog.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                     dialog.cancel();
                 }
             };
             // The cancel text comes from the model's style strings, with "Cancel" as the
             // fallback; cancelling leaves action_answer untouched.
             builder.setNegativeButton(multitypeInputReactorModel.getStyleString("cmd-close-txt", "Cancel"), cancelClickListener);
             AlertDialog alert = builder.create();
             alert.show();
         }

        else if(actionLabels.length() == 1)
             {
                 action_answer = "1";
                 anyValueChanged = true;
                 multitypeInputReactorModel.invokeNextButton(getAnswer(), action_answer);
             }
        }
    }

    /**
     * Reads the item list again from the model rather than from the field. Items flagged
     * isExcluded, items with no type, and other types such as multibutton and button produce no
     * row. Each row gets a separator after it, so n shown items give 2n children in the table.
     */
    public void createItems (final Context context) {
        List<JSONObject> items = this.multitypeInputReactorModel.getItemList();
        for (int i = 0; i < items.size(); i++) {
            final JSONObject currentItemObject = items.get(i);


            if(currentItemObject.optBoolean("isExcluded", false)==false && currentItemObject.optString("type", "").equals("")==false) {
            if(currentItemObject.optString("type").equalsIgnoreCase("label") )
            {
                tableLayout.addView(this.createLabelView(currentItemObject, context));
                tableLayout.addView(this.getLineSeparator(context));
            }

            else if(currentItemObject.optString("type").equalsIgnoreCase("numeric") )
            {
                tableLayout.addView(this.createNumericInputView(currentItemObject, context));
                tableLayout.addView(this.getLineSeparator(context));
            }

            else if(currentItemObject.optString("type").equalsIgnoreCase("boolean") )
            {
                tableLayout.addView(this.createBooleanInputView(currentItemObject, context));
                tableLayout.addView(this.getLineSeparator(context));
            }
          }
        }
    }

    /**
     * Builds a 1dp-high row spanning both table columns, colored with style C6. The height is
     * converted to pixels so the line keeps the same thickness across screen densities.
     */
    private TableRow getLineSeparator(final Context context)
    {
        int heightInPx = this.getDpInPx(context, 1);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.span = 2;
        layoutParams.height = heightInPx;
        layoutParams.width = TableRow.LayoutParams.MATCH_PARENT;

        TableRow tableRow = new TableRow(context);

        View separatorView = new View(context);
        RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightInPx);
        separatorView.setLayoutParams(separatorParams);
        separatorView.setBackgroundColor(this.multitypeInputReactorModel.getColorForIdentifier("C6"));

        tableRow.addView(separatorView, layoutParams);

        return tableRow;
    }

    /**
     * The label goes through removeHtml and then the section's text compiler before display,
     * unlike the input rows, which use getHtmlText. The row spans two columns, has more vertical
     * padding than input rows, and is also added to tableRows.
     */
    private TableRow createLabelView(final JSONObject currentItemObject, final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout inflatedView = (LinearLayout)inflater.inflate(R.layout.say_ui_multitype_text_item, null);
        TextView textItemLabel = (TextView)inflatedView.findViewById(R.id.textItemLabel);
        textItemLabel.setTextColor(this.multitypeInputReactorModel.getColorForIdentifier("C9"));

        if (currentItemObject.optString("label") != null)
        {
            String htmlText = this.multitypeInputReactorModel.removeHtml(currentItemObject.optString("label"));
            textItemLabel.setText(this.multitypeInputReactorModel.re4ctorSection.getCompiledText(htmlText));
        }
        setCustomFontForView(context, textItemLabel);
        inflatedView.setBackgroundColor(this.multitypeInputReactorModel.getColorForIdentifier("C5"));

        TableRow.LayoutParams spanParams =  new TableRow.LayoutParams();
        spanParams.span = 2;
        
        TableRow tr = new TableRow(context);
        tr.addView(inflatedView, spanParams);
        tr.setPadding(10, 20, 10, 20);

        if (currentItemObject.optString("id") != null)
            tr.setTag(currentItemObject.optString("id"));

        this.tableRows.add(tr);
        return tr;
    }

    /**
     * Shows the item's label beside a numeric field. The field starts with the restored value for
     * the item id if the model has one, else with the formatted default. Touching a field that
     * still shows the default empties it, and leaving it empty puts the default back.
     */
    private TableRow createNumericInputView(final JSONObject currentItemObject, final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout inflatedView = (LinearLayout)inflater.inflate(R.layout.say_ui_multitype_numeric_item, null);
        TableRow tr = new TableRow(context);
        TextView textItemLabel = (TextView)inflatedView.findViewById(R.id.numericTextLabel);
        textItemLabel.setTextColor(this.multitypeInputReactorModel.getColorForIdentifier("C9"));
        setCustomFontForView(context, textItemLabel);

        if (currentItemObject.optString("label") != null)
            textItemLabel.setText(this.multitypeInputReactorModel.getHtmlText(currentItemObject.optString("label")));

        EditText textItemInput = (EditText)inflatedView.findViewById(R.id.numericTextInput);
        textItemInput.setTextColor(this.multitypeInputReactorModel.getColorForIdentifier("C2"));

        // The default is compiled first and then parsed; text that does not parse as a number,
        // such as "abc", becomes "" so the field starts empty.
        String default_value = this.multitypeInputReactorModel.getCompiledText(currentItemObject.optString("default", ""));

        double numericValue = 0;
        try {
             if (!"".equals(default_value))
            numericValue = Double.parseDouble(default_value);
        } catch (NumberFormatException e) {
            default_value = "";
        }

        // For decimal input an optional filter limits the digits after the point, and a default of
        // "5" is shown as "5.0". Integer input truncates instead, so a default of "3.7" becomes
        // "3".
        if (currentItemObject.optString("input_type", "").equalsIgnoreCase("decimal")) {
            String decimalPlacesAllowed = currentItemObject.optString("decimal_places_allowed", "");
            if(decimalPlacesAllowed.trim().equals("")==false )
                textItemInput.setFilters(new InputFilter[]{new DecimalInputFilter(Integer.parseInt(decimalPlacesAllowed))});
            textItemInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            if(!default_value.equals(""))
                default_value = String.valueOf(numericValue);
        } else {
            textItemInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            if(!default_value.equals(""))
                default_value = String.valueOf((int)numericValue);
        }


        if(this.multitypeInputReactorModel.getInitialValue(currentItemObject.optString("id")) != null )
        {
            textItemInput.setText(this.multitypeInputReactorModel.getInitialValue(currentItemObject.optString("id")));
        }
        else{
            textItemInput.setText(default_value);
        }

        // Holds the formatted value, so the touch and focus listeners compare against what the
        // field actually showed, for example "5.0" rather than "5".
        final String final_default_value = default_value;

        textItemInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = (EditText) v;
                if (editText.getText().toString().equals(final_default_value))
                    editText.setText("");
                // Returning false lets normal touch handling still place the cursor and take
                // focus.
                return false;
            }
        });

        textItemInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText)v;
                
                if (hasFocus)
                    currentlyFocusedInput = (EditText)v; // We only need to store the currently focused object when it receives focus
                // See the comment by the declaration of currentlyFocusedInput for more reference.


                if (!hasFocus && editText.getText().toString().equals(""))
                    editText.setText(final_default_value);
                                    else if (!editText.getText().toString().equals(""))
                    anyValueChanged = true;
                validateAnswer();
            }
        });

        textItemInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field never resets the flag to false; only a change that leaves
                // text marks the form changed.
                if (s.length() > 0) {
                    anyValueChanged = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateAnswer();
            }
        });


        this.setCursorColor(textItemInput, this.multitypeInputReactorModel.getColorForIdentifier("C8"));
        this.setGradientColorsWithStroke(textItemInput, 1, this.multitypeInputReactorModel.getColorForIdentifier("C2"), this.multitypeInputReactorModel.getColorForIdentifier("C5"));
        setCustomFontForView(context, textItemInput);
        inflatedView.setBackgroundColor(this.multitypeInputReactorModel.getColorForIdentifier("C5"));

        TableRow.LayoutParams spanParams =  new TableRow.LayoutParams();
        spanParams.span = 2;
        tr.addView(inflatedView, spanParams);
        tr.setPadding(10, 10, 10, 10);
        tr.setTag(currentItemObject.optString("id"));
        this.tableRows.add(tr);

        return tr;
    }

    /**
     * Shows the item's label with a checkbox whose drawable is tinted C9 when unchecked and C7
     * when checked. A restored value of "1" starts the box checked; any other restored value
     * leaves it unchecked.
     */
    private TableRow createBooleanInputView(final JSONObject currentItemObject, final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout inflatedView = (LinearLayout)inflater.inflate(R.layout.say_ui_multitype_boolean_item, null);
        TableRow tr = new TableRow(context);
        TextView textItemLabel = (TextView)inflatedView.findViewById(R.id.booleanItemLabel);
        textItemLabel.setTextColor(this.multitypeInputReactorModel.getColorForIdentifier("C9"));
        setCustomFontForView(context, textItemLabel);
        if (currentItemObject.optString("label") != null)
            textItemLabel.setText(this.multitypeInputReactorModel.getHtmlText(currentItemObject.optString("label")));

        CheckBox accessoryCheckBox = (CheckBox)inflatedView.findViewById(R.id.booleanItemAccessoryView);
        Drawable checkmarkDrawable = context.getResources().getDrawable(R.drawable.checkbox_selector);
        checkmarkDrawable.setColorFilter(this.multitypeInputReactorModel.getColorForIdentifier("C9"), PorterDuff.Mode.MULTIPLY);
        checkmarkDrawable.mutate();
        accessoryCheckBox.setButtonDrawable(checkmarkDrawable);

        // Makes the checkbox exactly as wide as the drawable's minimum width.
        int width = checkmarkDrawable.getMinimumWidth();
        accessoryCheckBox.getLayoutParams().width = width;

        // This runs before the listener is attached, so restoring the checked state neither sets
        // anyValueChanged nor triggers validation.
        if(this.multitypeInputReactorModel.getInitialValue(currentItemObject.optString("id")) != null )
        {
            accessoryCheckBox.setChecked((this.multitypeInputReactorModel.getInitialValue(currentItemObject.optString("id")).equals("1") ? true : false));
            if(this.multitypeInputReactorModel.getInitialValue(currentItemObject.optString("id")).equals("1")) {
                checkmarkDrawable.setColorFilter(this.multitypeInputReactorModel.getColorForIdentifier("C7"), PorterDuff.Mode.MULTIPLY);
                accessoryCheckBox.setButtonDrawable(checkmarkDrawable);
            }
        }


        accessoryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Any toggle counts as a change, including unchecking back to the starting state.
                anyValueChanged = true;
                validateAnswer();

                // Each toggle loads a fresh drawable from the root activity and tints it with the
                // new state's color.
                if(isChecked)
                {
                    Drawable checkmarkDrawable = ReactorController.reactorController.getRootActivity().getResources().getDrawable(R.drawable.checkbox_selector);
                    int mutliplyColor = multitypeInputReactorModel.getColorForIdentifier("C7");
                    checkmarkDrawable.setColorFilter(mutliplyColor, PorterDuff.Mode.MULTIPLY);
                    checkmarkDrawable.mutate();
                    buttonView.setButtonDrawable(checkmarkDrawable);
                }
                else
                {
                    Drawable checkmarkDrawable = ReactorController.reactorController.getRootActivity().getResources().getDrawable(R.drawable.checkbox_selector);
                    int mutliplyColor = multitypeInputReactorModel.getColorForIdentifier("C9");
                    checkmarkDrawable.setColorFilter(mutliplyColor, PorterDuff.Mode.MULTIPLY);
                    checkmarkDrawable.mutate();
                    buttonView.setButtonDrawable(checkmarkDrawable);
                }

            }
        });

        inflatedView.setBackgroundColor(this.multitypeInputReactorModel.getColorForIdentifier("C5"));

        TableRow.LayoutParams spanParams =  new TableRow.LayoutParams();
        spanParams.span = 2;
        tr.addView(inflatedView, spanParams);
        tr.setPadding(10, 10, 10, 10);
        tr.setTag(currentItemObject.optString("id"));
        this.tableRows.add(tr);

        return tr;
    }

    /**
     * Resets usingCustomNextButton first, so it is true only after a passing check. The checks run
     * in order: an all-optional, untouched form gives the skip state and true; a failed model
     * check shows the model's error text and returns false; otherwise the next state is shown,
     * with the custom label when one is set. For example, an untouched all-optional form skips
     * even if the model would reject its empty values.
     */
    public boolean validateAnswer() {
        this.usingCustomNextButton = false;

        if (this.multitypeInputReactorModel.hasOnlyOptionalInputs() && this.anyValueChanged==false) {
            this.navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
            return true;
        } else if (!this.multitypeInputReactorModel.validateAnswer(this.tableRows)) {
            this.navigationContainer.updateNextButton(this.multitypeInputReactorModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
            return false;
        } else if (this.customNextButtonText != null && !"".equals(this.customNextButtonText)) {
            this.usingCustomNextButton = true;
            this.navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
            ((TextView) this.rootView.findViewById(R.id.navigation_next_button)).setText(this.customNextButtonText);
            return true;
        } else {
            this.navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
            return true;
        }
    }

    /**
     * The action comes from the base class's actionAnswer when an action button exists there, else
     * from this class's action_answer. The model builds the packet from the content rows plus that
     * action.
     */
    @Override
    public Object getAnswer() {

        if (this.actionButton != null) {
            return this.multitypeInputReactorModel.getAnswerPacket(this.tableRows, this.actionAnswer);
        }
        return this.multitypeInputReactorModel.getAnswerPacket(this.tableRows, this.action_answer);
    }

    /**
     * After the base class runs, the focused field loses focus and the soft keyboard is hidden
     * using that field's window token.
     */
    public void viewWillDisappear() {
        super.viewWillDisappear();

        if (currentlyFocusedInput != null) {
            currentlyFocusedInput.clearFocus();
            InputMethodManager imm = (InputMethodManager)this.multitypeInputReactorModel.getCurrentApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentlyFocusedInput.getWindowToken(), 0);
        }
    }
    
    public void viewDidAppear()
    {
        super.viewDidAppear();
    }
}
