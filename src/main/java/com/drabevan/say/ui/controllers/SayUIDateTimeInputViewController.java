/*
 * Asks for a date, a time or both through the system DatePicker and TimePicker and turns the
 * pickers' current fields into a Date answer. The constructor sets the default Locale from the app
 * language. Then initViews builds the layout, loads any previous answer into the model, lets the
 * model fill both pickers, and removes the picker that the model's mode does not use. Each change
 * on either picker calls validateAnswer, which asks the model to check the Date from getAnswer and
 * sets the Next button to an info message or to the plain Next state. Picker text is coloured C2,
 * through NumberPicker.setTextColor on newer Android and through reflection on older versions.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIDateTimeInputInterface;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.Console;
import com.dorvovik.content.DateInput;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SayUIDateTimeInputViewController extends SayUIViewController implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    public static final String TAG = "SUIDateTimeVC";
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Context currentActivityContext;
    public SayUIDateTimeInputInterface datetimeMessageModel;

    public SayUIDateTimeInputViewController(Context context, SayUIDateTimeInputInterface model) {

        super(context);

        this.currentActivityContext = context;
        this.datetimeMessageModel = model;

        String language = this.datetimeMessageModel.getAppLanguage();

        Locale currentlocale = new Locale(language);
        // Locale.setDefault is process-wide, so this default stays for every later locale lookup
        // in the app, not only this question; it is set before initViews builds the pickers.
        Locale.setDefault(currentlocale);

        initViews(context, null);
    }


    private void initViews(Context context, AttributeSet attrs) {

        rootView = this.getNavigationContainer(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.say_ui_datetime_input_layout, null);
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.navigation_container_view);
        container.addView(view);

        LinearLayout textLayout = (LinearLayout) rootView.findViewById(R.id.text_layout);

        TextView txtView = getQuestionTextView(context, this.datetimeMessageModel.getHtmlQuestionText(), datetimeMessageModel.getColorForIdentifier("C2"));

        // Add padding for question text

        int paddingLeft = getDpInPx(context, 20);
        // Adds 20 dp on the left and 15 dp on the right to whatever padding getQuestionTextView
        // set, and leaves top and bottom as they were.
        txtView.setPadding(txtView.getPaddingLeft() + paddingLeft, txtView.getPaddingTop(), txtView.getPaddingRight() + getDpInPx(context, 15), txtView.getPaddingBottom());

        textLayout.addView(txtView, 0);

        // Must run before updateDate and updateTime below, so that the pickers start from the
        // stored answer.
        this.datetimeMessageModel.setInitialValueFromAnswerPacket();

        datePicker = (DatePicker) rootView.findViewById(R.id.datePicker);
        // Blocking descendant focus keeps the inner number fields from taking focus, so values
        // change only through the wheels.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        timePicker = (TimePicker) rootView.findViewById(R.id.timePicker);
        timePicker.setOnTimeChangedListener(this);
        // 24-hour view; getAnswer reads getCurrentHour directly as HOUR_OF_DAY, 0 to 23.
        timePicker.setIs24HourView(true);
        timePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // The colour steps are wrapped one by one, so an exception in either is only logged and
        // the layout continues with default colours.
        try {
            this.set_timepicker_text_colour();
        } catch (Exception e) {
            Console.println("Could not set color on time picker", e);
        }

        try {
            this.set_datepicker_text_colour();
        } catch (Exception e) {
            Console.println("Could not set color on date picker", e);
        }

        // The controller is passed here as well; no other call in this class registers it on the
        // date picker, while the time picker got its listener directly above.
        this.datetimeMessageModel.updateDate(datePicker, this);
        this.datetimeMessageModel.updateTime(timePicker);

        // Mode 1: date only, mode 2: time only
        if (datetimeMessageModel.getMode() == DateInput.MODE_DATE) {
            // removeView takes effect only on a direct child of textLayout; in any other mode both
            // pickers stay.
            textLayout.removeView(timePicker);
        }

        if (datetimeMessageModel.getMode() == DateInput.MODE_TIME) {
            textLayout.removeView(datePicker);
        }

        // The instruction text is computed from the answer the pickers hold right now; when it is
        // not empty it goes in at index 1, just under the question.
        if (!this.datetimeMessageModel.getInstructionText((Date)getAnswer()).equals("")) {
            int paddingTop = getDpInPx(context, 20);
            TextView subtitleView = getSubtitleTextView(context, this.datetimeMessageModel.getInstructionText((Date)getAnswer()), this.datetimeMessageModel.getColorForIdentifier("C9"));
            subtitleView.setPadding(paddingTop, 0, paddingTop, 0);
            textLayout.addView(subtitleView, 1);
        }

        setInitialLayout();

    }

    /**
     * Returns whether the model accepts the current Date; on rejection Next shows the model's
     * validation message in StateInfo.
     */
    public boolean validateAnswer() {

        if (!datetimeMessageModel.validateAnswer((Date) getAnswer())) {
            navigationContainer.updateNextButton(datetimeMessageModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
            return false;
        } else {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
            return true;
        }
    }

    private void setInitialLayout() {
        this.validateAnswer();
    }

    /**
     * Calendar.getInstance starts from the current moment, so fields not set here keep their
     * current values; in time mode the date part is today. Seconds and milliseconds are cleared in
     * every mode, so equal picker values give equal Dates. DatePicker and Calendar both count
     * months from 0, so getMonth passes through unchanged.
     */
    public Object getAnswer() {

        // Date mode sets midnight, so the answer marks the start of the chosen day.
        if (datetimeMessageModel.getMode() == DateInput.MODE_DATE) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, datePicker.getYear());
            c.set(Calendar.MONTH, datePicker.getMonth());
            c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            return c.getTime();
        }

        if (datetimeMessageModel.getMode() == DateInput.MODE_TIME) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            return c.getTime();
        }

        // Any other mode combines the date picker's day with the time picker's hour and minute.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, datePicker.getYear());
        c.set(Calendar.MONTH, datePicker.getMonth());
        c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }

    public void viewWillDisappear() {
        super.viewWillDisappear();
    }

    public void viewWillAppear() {
        super.viewWillAppear();
    }

    public void viewDidAppear() {
        super.viewDidAppear();
    }

    public SayUIInterface getModel() {
        return datetimeMessageModel;
    }


    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        this.validateAnswer();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.validateAnswer();
    }

    /**
     * Finds the framework's internal day, month and year wheels by id name. If an id is not found,
     * or the picker holds no such view, the variable is null and the calls below throw, which
     * initViews catches and logs.
     */
    private void set_datepicker_text_colour() {

        Resources system = Resources.getSystem();
        int dayId = system.getIdentifier("day", "id", "android");
        int monthId = system.getIdentifier("month", "id", "android");
        int yearId = system.getIdentifier("year", "id", "android");

        NumberPicker dayPicker = (NumberPicker) datePicker.findViewById(dayId);
        NumberPicker monthPicker = (NumberPicker) datePicker.findViewById(monthId);
        NumberPicker yearPicker = (NumberPicker) datePicker.findViewById(yearId);

        int selectedTextFilledColor = datetimeMessageModel.getColorForIdentifier("C2");

        // NumberPicker.setTextColor exists from API 29 (Q); older versions fall back to
        // reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dayPicker.setTextColor(selectedTextFilledColor);
            monthPicker.setTextColor(selectedTextFilledColor);
            yearPicker.setTextColor(selectedTextFilledColor);
        } else {
            this.set_datepicker_text_colour(dayPicker, selectedTextFilledColor);
            this.set_datepicker_text_colour(monthPicker, selectedTextFilledColor);
            this.set_datepicker_text_colour(yearPicker, selectedTextFilledColor);
        }
    }

    /**
     * Sets the colour of the private mSelectorWheelPaint field, which paints the wheel's values,
     * and the colour and size of each EditText child. Reflection failures are logged once per
     * child and the loop goes on; a child that is not an EditText throws ClassCastException, which
     * is not caught here and reaches initViews.
     */
    private void set_datepicker_text_colour(NumberPicker picker, int color) {
        final int count = picker.getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = picker.getChildAt(i);
            try {
                final Field selectorWheelPaintField = picker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                ((EditText) child).setTextColor(color);
                ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, currentActivityContext.getResources().getDimension(R.dimen.text_size_normal) );
                picker.invalidate();
            } catch (NoSuchFieldException e) {
                Log.w("SUIDateTimeVC", "setDatePickerTextColor", e);
            } catch (IllegalArgumentException e) {
                Log.w("SUIDateTimeVC", "setDatePickerTextColor", e);
            } catch (IllegalAccessException e) {
                Log.w("SUIDateTimeVC", "setDatePickerTextColor", e);
            }
        }
    }

    /**
     * Uses the same steps as the date picker, for the hour, minute and AM/PM wheels, with the same
     * null behaviour when an id or view is not found.
     */
    private void set_timepicker_text_colour() {

        Resources system = Resources.getSystem();
        int hourId = system.getIdentifier("hour", "id", "android");
        int minuteId = system.getIdentifier("minute", "id", "android");
        int amPmId = system.getIdentifier("amPm", "id", "android");

        NumberPicker hourPicker = (NumberPicker) timePicker.findViewById(hourId);
        NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(minuteId);
        NumberPicker amPmPicker = (NumberPicker) timePicker.findViewById(amPmId);

        int selectedTextFilledColor = datetimeMessageModel.getColorForIdentifier("C2");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hourPicker.setTextColor(selectedTextFilledColor);
            minutePicker.setTextColor(selectedTextFilledColor);
            amPmPicker.setTextColor(selectedTextFilledColor);
        } else {
            this.set_numberpicker_text_colour(hourPicker, selectedTextFilledColor);
            this.set_numberpicker_text_colour(minutePicker, selectedTextFilledColor);
            this.set_numberpicker_text_colour(amPmPicker, selectedTextFilledColor);
        }
    }

    /**
     * Does the same work as the NumberPicker overload of set_datepicker_text_colour, for the time
     * picker's wheels.
     */
    private void set_numberpicker_text_colour(NumberPicker picker, int color) {
        final int count = picker.getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = picker.getChildAt(i);
            try {
                final Field selectorWheelPaintField = picker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                ((EditText) child).setTextColor(color);
                ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, currentActivityContext.getResources().getDimension(R.dimen.text_size_normal) );
                picker.invalidate();
            } catch (NoSuchFieldException e) {
                Log.w("SUIDateTimeVC", "setNumberPickerTextColor", e);
            } catch (IllegalAccessException e) {
                Log.w("SUIDateTimeVC", "setNumberPickerTextColor", e);
            } catch (IllegalArgumentException e) {
                Log.w("SUIDateTimeVC", "setNumberPickerTextColor", e);
            }
        }
    }

}
