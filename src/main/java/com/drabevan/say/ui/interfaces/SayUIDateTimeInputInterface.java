/*
 * Declares what a date and time question model supplies to its view: validation and instruction
 * text, an optional-response flag, a mode, an initial date, and callbacks that update Android date
 * and time pickers.
 */
package com.drabevan.say.ui.interfaces;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Date;

public interface SayUIDateTimeInputInterface extends SayUIQuestionInterface {

    String getValidationErrorString();

    boolean isOptionalResponse();

    String getInstructionText(Date currentDate);

    int getMode();

    String getAppLanguage();

    boolean validateAnswer(Date date);

    Date getInitialDate();

    void updateDate(android.widget.DatePicker datePicker, android.widget.DatePicker.OnDateChangedListener onDateListener);

    void updateTime(android.widget.TimePicker timePicker);

}
