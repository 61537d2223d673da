/*
 * Backs a date, time or date/time question held in a form. The constructor scans the form's items
 * for the date input that supplies the title, mode and starting date. The pickers are filled from
 * that starting date, and a stored answer replaces it. validateDateInput trims the range bounds
 * and the answer to the mode's precision and checks the answer against an "inside" or "outside"
 * range. It writes the range message into the instruction text, and on failure into the validation
 * error string, which getInstructionText and getValidationErrorString return.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.drabevan.say.ui.interfaces.SayUIDateTimeInputInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DateInput;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.StringItem;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.RespondentSamples;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.survey.SurveyInstance;

import java.util.Calendar;
import java.util.Date;

public class SayUIDateTimeInputReactorModel extends SayUIReactorModel implements SayUIDateTimeInputInterface,SayUIReactorInterface{
	public Form parentFormObject;
	/**
	 * mode and initialDate are copied from the date input at construction; initialDate can later
	 * be replaced by a stored answer's date.
	 */
	private int mode;
	private Date initialDate;
	private DateInput dateInput;
	private StringItem stringItem;
	private String validationErrorString="";
	private String instructionText="";
	public SayUIDateTimeInputReactorModel(ContentObject obj,ReactorSection section,SurveyController controller){
		re4ctorSection = section;
		this.srvController=controller;
		if(obj instanceof Form){
			this.contentObject = obj;
			this.parentFormObject = (Form) obj;

			FormItem[] items = this.parentFormObject.formItems;
			// When several items match, the last StringItem and the last DateInput in item order
			// are kept. An object that is not a Form leaves all of these fields null.
			for (FormItem eachFormItem : items) {
				ContentObject eachObject = section.getObject(eachFormItem.objectId);

				if (eachObject instanceof StringItem) {
					stringItem = (StringItem) eachObject;
				}
				if (eachObject instanceof DateInput) {
					dateInput = (DateInput) eachObject;
					initialDate = dateInput.getInitialDate();
					mode = dateInput.getMode();
				}
			}
		}
	}

	public String getQuestionText(){
		String instructionText=this.dateInput.objectTitle;
		if(instructionText.equalsIgnoreCase("")){
		}
		instructionText=this.re4ctorSection.getCompiledText(instructionText).toString();
		return instructionText;
	}

	public CharSequence getHtmlQuestionText(){
		String questionText=removeHtml(dateInput.objectTitle);
		return this.re4ctorSection.getCompiledText(questionText);
	}

	public void invokePreviousButton() {
		this.srvController.previous(contentObject,false);
	}

	public void invokeNextButton(Object answer,String actionValue) {
		// The answer must be a Date, which becomes the date of a new answer packet for this
		// question.
		Date dt = (Date) answer;
		AnswerPacket ansPkt = new AnswerPacket(re4ctorSection.getId(),
				contentObject.objectId, dt);
		this.srvController.saveAnswer(ansPkt);
		if(actionValue!=null){
            String questionIndex=this.contentObject.objectId.substring(this.contentObject.objectId.indexOf(".")+1).trim();
            getSurveyInstance().setVariable("actionanswer"+questionIndex, actionValue,true);
        }
		this.srvController.next(contentObject);
	}

	public void invokeMenuButton() {
		openSurveyOptionsMenu();
	}

	public String setInitialValueFromAnswerPacket() {
		if (srvController != null) {
			// The controller is cast to SurveyInstance to look up the answer stored under the
			// current question's main answer id.
			AnswerPacket ansPkt = ((SurveyInstance) srvController).getAnswer(this.srvController.getCurrentlyShowingQuestion().getMainAnswerId());
			if (ansPkt != null) {
				this.setInitialValueFromAnswerPacket(ansPkt);
			}
		}
		// The method returns "" in every case; a restored value shows only through getInitialDate
		// and the pickers.
		return "";
	}

	private void setInitialValueFromAnswerPacket(AnswerPacket ansPkt) {
		// A packet with no date leaves the date taken at construction in place.
		if (ansPkt.dateAnswer != null) {
			this.initialDate = ansPkt.dateAnswer;
		}
	}

	public boolean isBackButtonDisabled() {
		if(contentObject.getBooleanProperty("disable_back_button", false)){
			return true;
		}
		else{
		return this.srvController.isBackButtonDisabled();
		}
	}

	public String getModelObjectId() {
		return this.contentObject.objectId;
	}
	
	@Override
	public boolean isOptionalResponse(){
		return ((Form) contentObject).getBooleanProperty("optional_response", false);
	}

	public boolean validateAnswer(Date date) {
		// The Date passed here is the answer under test, and showAlert is true, so a failure sets
		// the error string.
		return this.validateDateInput(dateInput, date, true);
	}

	public String getValidationErrorString() {
		return this.validationErrorString;
	}

	@Override
	public Date getInitialDate() {
		return this.initialDate;
	}

	@Override
	public int getMode() {
		return this.mode;
	}
	
	@Override
	public void updateDate(DatePicker datePicker,DatePicker.OnDateChangedListener selectedListener) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, as DatePicker.init expects, so no offset is applied.
        calendar.setTime(initialDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        datePicker.init(year, month, dayOfMonth, selectedListener);
	}

    @Override
    public void updateTime(TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
        // HOUR_OF_DAY gives the 24-hour value from 0 to 23, the range setCurrentHour takes.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }
    
    // Modes: 1 = date, 2 = time, 3 = date/time
    private boolean validateDateInput(DateInput inputDateObject,Date initialDate, boolean showAlert) {
        String dateTimeMode="date/time";
        int mode = inputDateObject.getMode();
        String validityStart=null,validityEnd=null;
        boolean validDate=true;
        Calendar calendar = Calendar.getInstance();
        String rangeType = inputDateObject.getProperty("validity_type");
        validityStart = inputDateObject.getProperty("validity_start");
        validityEnd = inputDateObject.getProperty("validity_end");
        // In time mode an "inside" range with a missing bound uses "00:00", so a missing start
        // means from midnight and a missing end means up to the end of the day.
        if(mode==DateInput.MODE_TIME){
            if("inside".equals(rangeType)){
                if(validityStart==null || validityStart.equals("")){
                    validityStart="00:00";
                }
                if(validityEnd==null || validityEnd.equals("")){
                    validityEnd="00:00";
                }
            }
            // For "outside", a missing bound is filled by moving the other bound over. Start ""
            // with end "08:00" becomes start "08:00" with end "00:00", so everything from 08:00 to
            // the end of the day is refused.
            if("outside".equals(rangeType)){
                if(validityStart==null || validityStart.equals("")){
                    validityStart=validityEnd;
                    validityEnd="00:00";
                }
                if(validityEnd==null || validityEnd.equals("")){
                    validityEnd=validityStart;
                    validityStart="00:00";
                }
            }
        }
        // Bounds are parsed with the date input's own format string. The raw strings, not these
        // Dates, are what later appear in the message.
        Date startDate=DateInput.formattedStringToDate(validityStart,inputDateObject.dateFormatString);
        Date endDate=DateInput.formattedStringToDate(validityEnd,inputDateObject.dateFormatString);
    
        Date answerDate=initialDate;
        Date[] dates=new Date[] {startDate,endDate,answerDate};
        // Each of the three dates is cut to the mode's precision so that comparisons ignore fields
        // the mode leaves out. Results are written back into the array, and null entries are
        // skipped.
        for(int index=0;index<dates.length;index++){
            Date eachDate = dates[index];
            if(eachDate!=null){
                calendar.setTime(eachDate);
                switch (mode) {
                case DateInput.MODE_DATE:
                    // dateTimeMode stays "date/time" unless the date or time case runs here for a
                    // non-null date.
                    dateTimeMode="date";
                    calendar.set(Calendar.HOUR_OF_DAY,0);
                    calendar.set(Calendar.MINUTE,0);
                    calendar.set(Calendar.SECOND,0);
                    calendar.set(Calendar.MILLISECOND,0);
                    break;
    
                case DateInput.MODE_TIME:
                    dateTimeMode="time";
                    // Pinning every time to 1 January 2000 (MONTH 0) leaves only hour and minute
                    // to compare. For example, start "09:00", end "00:00" and answer 23:30 become
                    // 09:00 on the 1st, 00:00 on the 2nd and 23:30 on the 1st, so the answer is
                    // inside.
                    calendar.set(Calendar.YEAR, 2000);
                    calendar.set(Calendar.MONTH, 0);
                    // An end time of midnight counts as the end of the day
                    if(index==1 && "00:00".equals(validityEnd)){calendar.set(Calendar.DAY_OF_MONTH,2); }else{calendar.set(Calendar.DAY_OF_MONTH,1);}
                    calendar.set(Calendar.SECOND,0);
                    calendar.set(Calendar.MILLISECOND,0);
                    break;
    
                case DateInput.MODE_DATE_TIME:
                    calendar.set(Calendar.SECOND,0);
                    calendar.set(Calendar.MILLISECOND,0);
                    break;
                }
                eachDate = calendar.getTime();
                dates[index]=eachDate;
            }
        }
        startDate=dates[0];
        endDate=dates[1];
        answerDate=dates[2];
        String errorMessage="";
        // If any of the three dates is null, or there is no validity type, no range check runs,
        // the answer is accepted, and instructionText keeps its previous value.
        if(startDate!=null && endDate!=null && answerDate!=null && rangeType!=null){
            String mode_str=null,rangeTypeText=null;
            // Each mode uses its own style key for the word put in place of $mode.
            if(dateTimeMode.equals("date/time")){
                mode_str=getStyleString("sayui-toolbar-date-time-txt", dateTimeMode);
            }
            else if(dateTimeMode.equals("date")){
                mode_str=getStyleString("sayui-toolbar-date-txt", dateTimeMode);
            }
            else if(dateTimeMode.equals("time")){
                mode_str=getStyleString("sayui-toolbar-time-txt", dateTimeMode);
            }
    
            if(rangeType.equals("inside")){
                rangeTypeText=getStyleString("sayui-toolbar-inside-txt", rangeType);
            }else if(rangeType.equals("outside")){
                rangeTypeText=getStyleString("sayui-toolbar-outside-txt", rangeType);
            }
            // rangeType must be "inside" or "outside" here. Otherwise rangeTypeText stays null and
            // replace throws.
            mode_str=this.re4ctorSection.getCompiledText(mode_str).toString();
            String errorMsg=getStyleString("sayui-toolbar-validate-datetime-txt", "Please enter a $mode $validity-type $start to $end");
            errorMsg=errorMsg.replace("$mode", mode_str);
            errorMsg=errorMsg.replace("$validity-type", rangeTypeText);
            errorMsg=errorMsg.replace("$start", validityStart);
            errorMsg=errorMsg.replace("$end", validityEnd);
            errorMessage=this.re4ctorSection.getCompiledText(errorMsg).toString();
            // The message becomes the instruction text whether or not the answer passes, so
            // getInstructionText shows the range even for a valid answer.
            this.instructionText = errorMessage;
            if(dateTimeMode.equals("time")){
              //Validation for time range
                if (rangeType.equals("inside")) {
                    // For "inside", the answer is valid only when start <= answer <= end.
                    if (answerDate.compareTo(startDate) < 0
                            || answerDate.compareTo(endDate) > 0) {
                        validDate = false;
                        if (showAlert) {
                        	this.validationErrorString=errorMessage;
                        }
                    }
                }else if(rangeType.equals("outside")){
                    // For "outside", the answer is refused when start <= answer <= end, so an
                    // answer equal to either bound is refused too.
                    if (answerDate.compareTo(startDate) >= 0
                            && answerDate.compareTo(endDate) <= 0) {
                        validDate = false;
                        if (showAlert) {
                        	this.validationErrorString=errorMessage;
                        }
                    }
                }
            }
            else{
                //Validation for date/date-time range
                if (rangeType.equals("inside")) {
                    // before and after give the same inclusive bounds as the time branch. In date
                    // mode whole days are compared, because the times were zeroed.
                    if (answerDate.before(startDate) || answerDate.after(endDate)) {
                        validDate = false;
                        if (showAlert) {
                        	this.validationErrorString=errorMessage;
                        }
                    }
                }else if(rangeType.equals("outside")){
                    // equals is needed because before and after are both false for the same
                    // instant.
                    if ((answerDate.after(startDate) || answerDate.equals(startDate))
                            && (answerDate.before(endDate) || answerDate.equals(endDate))){
                        validDate = false;
                        if (showAlert) {
                        	this.validationErrorString=errorMessage;
                        }
                    }
                }
            }
        }
        return validDate;
    }

    @Override
    public String getInstructionText(Date date) {
        // Validation runs for its effect on instructionText, and on failure on
        // validationErrorString; its boolean result is dropped.
        validateAnswer(date);
        return instructionText;
    }
    
    public String getAppLanguage(){
        // Reads the "app_language" value from the RespondentSamples plugin registered on the
        // reactor controller.
        RespondentSamples respondentSamples = (RespondentSamples) this.re4ctorSection.getReactorController().getRegisteredPlugin(RespondentSamples.class);
        return respondentSamples.getRespondentData("app_language");
    }
    
    @Override
    public Bitmap getQuestionImage(Context context) {
        return null;
    }

    @Override
    public void setImageViewed(boolean imageViewed) {
        
    }
}
