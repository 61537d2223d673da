/*
 * Builds an input screen inside the navigation container. It picks one of three inflated layouts,
 * then adds the question, an optional instruction and an optional image above a shared text_input
 * field. Each edit runs validateAnswer, which sets the Next button to skip, info (with the model's
 * error text) or next. In phone mode the answer is the country-code button's text joined to the
 * typed number. The code is preset from the network country when the field is empty, or split off
 * the stored answer otherwise. A pick in the country list calls onItemClick, which updates the
 * button and revalidates.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUICountryCode;
import com.drabevan.say.ui.adapters.SayUICountryCodeAdapter;
import com.drabevan.say.ui.contentmodels.SayUINumericInputReactorModel;
import com.drabevan.say.ui.interfaces.SayUICountryCodeInterface;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUITextInputInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.ui.DecimalInputFilter;

import java.util.List;
import java.util.Locale;

/**
 * One screen for three input kinds: numeric (a SayUINumericInputReactorModel that is no phone
 * number), phone number with a country-code picker, or plain text. The phone-only fields stay null for the other two kinds, so
 * every use of them sits behind isPhoneNumber().
 */
public class SayUIOpenTextAndNumericInputViewController extends SayUIViewController implements SayUICountryCodeInterface {

    /**
     * The single answer field, found in each of the three layouts by the shared text_input id.
     */
    private EditText inputView;
    public SayUITextInputInterface textInputModel;
    private RecyclerView countryCodeRecyclerView;
    private SayUICountryCodeAdapter countryCodeAdapter;
    private Button countryCodeButton;
    /**
     * The same list the adapter is built with, so adapter positions index straight into it.
     */
    private List<SayUICountryCode> countryCodes;


    public SayUIOpenTextAndNumericInputViewController(Context context, SayUITextInputInterface model){
        super(context);


        this.textInputModel = model;

        initViews(context,null);
    }

    private void initViews(Context context, AttributeSet attrs){
        rootView = getNavigationContainer(context);
        ViewGroup containerView = (ViewGroup)rootView.findViewById(R.id.navigation_container_view);


        // A numeric model that also reports isPhoneNumber() gets the phone layout, whose fields
        // the phone code below uses.
        if (textInputModel instanceof SayUINumericInputReactorModel && !textInputModel.isPhoneNumber()) {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflated with no parent, so addView gives it the container's default layout params
            // instead of any set on the layout's root.
            View numericInputContainer = inflater.inflate(R.layout.say_ui_open_numeric_layout, null);
            containerView.addView(numericInputContainer);
        } else if (textInputModel.isPhoneNumber()) {
            LayoutInflater inflater = LayoutInflater.from(context);

            View phoneNumberInputContainer = inflater.inflate(R.layout.say_ui_open_text_phonenumber_layout, null);
            containerView.addView(phoneNumberInputContainer);

            // Looked up through rootView after addView, so these lookups reach views inside the
            // phone layout just added.
            countryCodeRecyclerView = rootView.findViewById(R.id.country_table);
            countryCodeButton = rootView.findViewById(R.id.country_code_button);

            countryCodes = textInputModel.getCountryCodes();

            // Create the adapter
            countryCodeAdapter = new SayUICountryCodeAdapter(context, countryCodes, this, textInputModel.getColorForIdentifier("C2"), textInputModel.getColorForIdentifier("C5"), textInputModel.getColorForIdentifier("C7"));
            countryCodeRecyclerView.setAdapter(countryCodeAdapter);

            // Set the layout manager
            countryCodeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            countryCodeButton.setTextColor(textInputModel.getColorForIdentifier("C2"));

        } else {
            LayoutInflater inflater = LayoutInflater.from(context);

            View textInputContainer = inflater.inflate(R.layout.say_ui_open_text_layout, null);
            containerView.addView(textInputContainer);
        }


        LinearLayout textLayout=(LinearLayout)rootView.findViewById(R.id.text_layout);

        // The indices fix the order: question at 0, instruction at 1 when present, and the image
        // just after them. With no instruction the image goes to 1; with one it goes to 2.
        TextView questionTextView = getQuestionTextView(context,textInputModel.getHtmlQuestionText(),textInputModel.getColorForIdentifier("C2"));
        textLayout.addView(questionTextView, 0);

        if(!textInputModel.getInstructionText().equals("")){
            TextView subtitleTextView = getSubtitleTextView(context, textInputModel.getInstructionText(),textInputModel.getColorForIdentifier("C9"));
            textLayout.addView(subtitleTextView, 1);
        }

        if(textInputModel.getQuestionImage(context) != null){

            View imageView = getImageView(context, questionTextView);
            if(textInputModel.getInstructionText().equals("")){
                textLayout.addView(imageView, 1);
            }else {
                textLayout.addView(imageView, 2);
            }
        }

        inputView = (EditText) rootView.findViewById(R.id.text_input);
        setCustomFontForView(context, inputView);

        inputView.setTextColor(textInputModel.getColorForIdentifier("C2"));
        // Set before the watcher is attached, so filling in a stored answer does not trigger
        // validation here; the final validateAnswer call covers it.
        inputView.setText(textInputModel.setInitialValueFromAnswerPacket());


        inputView.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){

            }
            @Override
            public void afterTextChanged(Editable s){
                validateAnswer();
            }
        });

        inputView.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                // Returning true consumes Enter on an empty field, so no action fires for a blank
                // entry. Any other key, or Enter with text present, falls through to default
                // handling.
                if((keyCode == KeyEvent.KEYCODE_ENTER) && (inputView.getText().toString().equals(""))){
                    return true;
                }
                return false;
            }
        });

        // Filters go on before the stored phone number is split, so text set later in the phone
        // branch passes through them.
        setConstraints();
        // Numeric fields that are not phone numbers pass this test but do nothing inside it. Only
        // the plain-text kind reaches the stroked border in the else branch.
        if (textInputModel instanceof SayUINumericInputReactorModel || textInputModel.isPhoneNumber()) {
            if(textInputModel.isPhoneNumber()) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String initialValue = textInputModel.setInitialValueFromAnswerPacket();
                // The network country's ISO code, such as "fr", becomes a display name like
                // "France" in the default locale. The adapter matches that name to find a list
                // position.
                String countryCodeName = tm.getNetworkCountryIso();
                String countryName = new Locale("", countryCodeName).getDisplayCountry();
                int selectedCountry = countryCodeAdapter.getCountryCodeByIndex(countryName);
                countryCodeAdapter.setSelectedPosition(selectedCountry);
                // An empty field means there is no stored answer, so the network country's code is
                // preset; otherwise the code is recovered from the stored number.
                if(inputView.length() <= 0) {
                    String localNumbercode = String.valueOf(countryCodes.get(selectedCountry).getCountryCode());
                    countryCodeButton.setText(localNumbercode);
                    int startIndex = countryCodeAdapter.getCountryCodeByIndex(countryName);
                    countryCodeAdapter.setSelectedPosition(startIndex);
                    // Scrolls the picker so the preselected row is in view.
                    countryCodeRecyclerView.getLayoutManager().scrollToPosition(startIndex);
                }
                else{
                    //Field Set has already been filled out, need to figure out what country code to put in dial code field
                    SayUICountryCode country_code = countryCodeAdapter.setCountryCodeIndex(initialValue);
                    String finalNumbercode = country_code.getCountryCode();
                    countryCodeButton.setText(finalNumbercode);
                    SayUICountryCode countrycode = countryCodeAdapter.setCountryCodeIndex(initialValue);
                    // List.indexOf yields -1 when the returned entry is not an element of
                    // countryCodes.
                    int numbercountrycode_index = countryCodes.indexOf(countrycode);
                    countryCodeAdapter.setSelectedPosition(numbercountrycode_index);
                    countryCodeRecyclerView.getLayoutManager().scrollToPosition(numbercountrycode_index);
                    //remove the dial code from the number
                    initialValue = initialValue.replaceFirst("^" + java.util.regex.Pattern.quote(finalNumbercode), "");
                    // The watcher is attached by now, so this runs validateAnswer, which already
                    // sees the button text set above.
                    inputView.setText(initialValue);
                }

            }

        } else {
            setGradientColorsWithStroke(inputView, 1, textInputModel.getColorForIdentifier("C2"), textInputModel.getColorForIdentifier("C5"));
        }

        setCursorColor(inputView, textInputModel.getColorForIdentifier("C8"));


        // Sets the Next button state for the initial contents, since the non-phone paths set their
        // text before the watcher existed.
        validateAnswer();
    }

    /**
     * Checks run in order. An optional empty field gives the skip state before any model
     * validation, so a blank optional answer is never rejected. In phone mode the code and number
     * are validated as one string, matching getAnswerText. A failure shows the model's error text
     * in the info state, and only a pass gives next.
     */
    public void validateAnswer(){
        boolean isoptional = textInputModel.isOptionalResponse();
        if(isoptional && inputView.getText().toString().equals("")){
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
            return;
        }
        if (textInputModel.isPhoneNumber()) {
            String numberField = countryCodeButton.getText().toString() + inputView.getText().toString();
            if(!textInputModel.validateAnswer(numberField)){
                navigationContainer.updateNextButton(textInputModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
                return;
            }
        } else {
            if(!textInputModel.validateAnswer(inputView.getText().toString())){
                navigationContainer.updateNextButton(textInputModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
                return;
            }
        }
        navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
    }

    /**
     * Later steps override earlier ones: the phone input type replaces the numbers-only one, and a
     * decimal field sets its own type last. The length filter is skipped for decimal and numeric
     * fields and for a negative max size.
     */
    public void setConstraints(){
        int setMaxSize = textInputModel.getInputMaxSize();
        if((setMaxSize >= 0) && (textInputModel.isDecimalField() == false) && (textInputModel.isNumericField() == false)){
            InputFilter[]  filter = new InputFilter[1];
            filter[0] = new InputFilter.LengthFilter(setMaxSize);
            inputView.setFilters(filter);
        }
        if(textInputModel.acceptNumbersOnly())
        {
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if(textInputModel.isPasswordField())
        {
            inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if(textInputModel.isPhoneNumber())
        {
            inputView.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        if(textInputModel.isDecimalField()){
            int setDecimalPlaces = textInputModel.getDecimalPlacesAllowed();
            // With 2 places, DecimalInputFilter(2) replaces all filters and the keyboard allows a
            // decimal point. With 0 or fewer, only whole numbers are typed and no decimal filter
            // is set.
            if(setDecimalPlaces > 0){
                InputFilter[] filter = new InputFilter[1];
                filter[0] = new DecimalInputFilter(setDecimalPlaces);
                inputView.setFilters(filter);
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            else{
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

        }
    }

    /**
     * Reads the views by id instead of through the fields. The phone answer is the code text
     * followed directly by the number, with no separator.
     */
    private String getAnswerText() {
        if (textInputModel.isPhoneNumber()) {
            String countryCodeButtonText =((Button) rootView.findViewById(R.id.country_code_button)).getText().toString();
            String editTextText = ((EditText) rootView.findViewById(R.id.text_input)).getText().toString();
            return countryCodeButtonText +  editTextText;
        } else {
            return ((EditText) rootView.findViewById(R.id.text_input)).getText().toString();
        }
    }

    public Object getAnswer(){
        return getAnswerText();
    }

    public SayUIInterface getModel(){
        return textInputModel;
    }

    /**
     * The field's focus is dropped first, then the model is handed the field through its own
     * clearFocus.
     */
    public void viewWillDisappear(){
        super.viewWillDisappear();
        inputView.clearFocus();
        textInputModel.clearFocus(inputView);
    }

    public void viewWillAppear(){
        super.viewWillAppear();
    }

    public void viewDidAppear(){
        super.viewDidAppear();
        // A disabled field is left without focus. An enabled one is made focusable in touch mode
        // first, since requestFocus fails on a view that cannot take focus in the current mode.
        if(inputView.isEnabled()){
            inputView.setFocusableInTouchMode(true);
            inputView.requestFocus();
            textInputModel.requestFocus(inputView);
        }
    }

    /**
     * Reachable only in phone mode, the one path that builds the adapter and the fields used here.
     * Revalidation follows because the answer string includes the code.
     */
    @Override
    public void onItemClick(int position) {
        countryCodeButton.setText(String.valueOf(countryCodes.get(position).getCountryCode()));
        // Update the selected item
        countryCodeAdapter.setSelectedPosition(position);
        validateAnswer();
    }

}
