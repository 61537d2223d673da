/*
 * Backs an audio-recording question by building display text from the question's label and style
 * values, tracking the file path of the current recording and wrapping that path in a media answer
 * packet. The path field is the shared state: getAnswer, setCurrentAudioPath and
 * setInitialValueFromAnswerPacket write it, and validateAnswer passes only once it is non-null.
 * The next button saves the answer through the survey controller before moving on.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;

import com.drabevan.say.ui.interfaces.SayUIAudioInputInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.AudioInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.MediaAnswerPacket;
import com.dorvovik.survey.SurveyController;

import java.io.File;

public class SayUIAudioInputReactorModel extends SayUIReactorModel implements SayUIAudioInputInterface,SayUIReactorInterface{
	String validationErrorString = "";
	/**
	 * Fallback for the "audio_max_duration" property, 60*10 = 600.
	 */
	private int DEFAULT_AUDIO_DURATION_LIMIT=60*10;
	String audioAnswerFilePath=null;
	 /**
	  * Static, so a format set through setAudioFormat on one model is returned by every instance.
	  */
	 private static String audioFormat="audio/3gpp";
	public SayUIAudioInputReactorModel(ContentObject obj,ReactorSection re4ctorSection, SurveyController srvController){
		this.re4ctorSection = re4ctorSection;
		this.srvController=srvController;
		this.contentObject = obj;
	}
	
	public String getQuestionText(){
		if(this.contentObject instanceof AudioInput){
			AudioInput audioInput = (AudioInput) this.contentObject;
			return this.re4ctorSection.getCompiledText(audioInput.inputLabel).toString();
		}
		else{
			return "";
		}
	}
	
	public CharSequence getHtmlQuestionText(){
        if(contentObject instanceof AudioInput){
            AudioInput audioInput=(AudioInput) contentObject;
            String questionText=removeHtml(audioInput.inputLabel);
            return this.re4ctorSection.getCompiledText(questionText);
        }
        else{
            return "";
        }
    }
	
	public String getMaxAudioLengthText(){
		String maxAudioLengthText=getStyleValue("sayui-max-audio-duration-txt");
		if(maxAudioLengthText!=null){
			// With a style template "Up to $length" and no "audio_max_duration" property, the
			// result is "Up to 600".
			maxAudioLengthText=maxAudioLengthText.replace("$length",String.valueOf(getAudioDuration()));
			return maxAudioLengthText;
		}
		else{
			return "";
		}
	}
    
	public void invokeMenuButton(){
    	openSurveyOptionsMenu();
    }
    
	public void invokePreviousButton(){
    	this.srvController.previous(this.contentObject,false);
    }
    
    
	public void invokeNextButton(Object answer,String actionValue){
        AnswerPacket ansPkt=(AnswerPacket) answer;
        this.srvController.saveAnswer(ansPkt);
        if(actionValue!=null){
            // The index is the part of the object id after the first dot, so id "q.7" stores the
            // action under "actionanswer7". An id with no dot keeps its whole text, because
            // indexOf returns -1 and substring(0) is the full string.
            String questionIndex=this.contentObject.objectId.substring(this.contentObject.objectId.indexOf(".")+1).trim();
            getSurveyInstance().setVariable("actionanswer"+questionIndex, actionValue,true);
        }
        // The answer is saved before next is called, so it is already stored when navigation runs.
        this.srvController.next(this.contentObject);
    }
    
	public String setInitialValueFromAnswerPacket(){
    	if(this.srvController!=null){
    		AnswerPacket ansPkt=this.srvController.getCurrentlyShowingQuestion().getMainAnswer();
    		if(ansPkt!=null){
    			return setInitialValueFromAnswerPacket(ansPkt);
    		}
        	}
    	return "";
    }
	
	public String setInitialValueFromAnswerPacket(AnswerPacket ansPkt) {
		if(ansPkt instanceof MediaAnswerPacket){
    		MediaAnswerPacket mediaAnsPkt = (MediaAnswerPacket) ansPkt;
    		// Assigns and returns in one step, so a restored recording also satisfies
    		// validateAnswer. A non-media packet leaves the stored path as it was and yields "".
    		return this.audioAnswerFilePath = mediaAnsPkt.getFilePath();
    	}
		return "";
	}

	@Override
	public String getModelObjectId() {
		return contentObject.objectId;
	}
	
	@Override
	public boolean isBackButtonDisabled(){
		if(contentObject.getBooleanProperty("disable_back_button", false)){
			return true;
		}
		else{
		return this.srvController.isBackButtonDisabled();
		}
	}
	
	@Override
	public boolean isOptionalResponse(){
		return contentObject.getBooleanProperty("optional_response", false);
	}

	@Override
	public Object getAnswer(String filePath,String audioLength) {
		// Storing the path here means a later validateAnswer call sees a recording.
		this.audioAnswerFilePath=filePath;
		return new MediaAnswerPacket(AnswerPacket.TYPE_MEDIA,re4ctorSection.getId(),this.contentObject.getObjectId(),filePath, audioLength);
	}


	@Override
	public boolean validateAnswer() {
		// Only a missing path fails, and the file itself is not checked here. The error text is
		// compiled before being kept for getValidationErrorString.
		if(this.audioAnswerFilePath == (null)){
			validationErrorString = getStyleString("sayui-toolbar-validate-add-audio", "Please record a audio");
			validationErrorString=this.re4ctorSection.getCompiledText(validationErrorString).toString();
			return false;
		}
		return true;
	}

	@Override
	public String getValidationErrorString() {
		return this.validationErrorString ;
	}
	
	@Override
	public int getAudioDuration(){
		return contentObject.getPropertyInt("audio_max_duration", this.DEFAULT_AUDIO_DURATION_LIMIT);
	}

	@Override
	public String getCurrentAudioPath() {
		return this.audioAnswerFilePath;
	}

	@Override
	public boolean showFullImage() {
		return false;
	}

	@Override
	public String getAudioFormat() {
		return audioFormat;
	}

	@Override
	public void setAudioFormat(String format) {
		audioFormat = format;
	}

	@Override
	public File getNewAudioAnswerFile() {
		return this.re4ctorSection.getReactorController().getAnswerStorage().getNewAudioAnswerFile(this.contentObject.getObjectId());
	}
	
	@Override
	public void onStopRecording() {
	    // The two targets are invoked in this order, stop first and then the max-duration target.
	    re4ctorSection.invokeTarget("__stop");
	    re4ctorSection.invokeTarget("audio_capture_max_duration_reach");
	}
	
	@Override
	public void setCurrentAudioPath(String filepath) {
	    this.audioAnswerFilePath = filepath;

	}
	
	@Override
	public Bitmap getQuestionImage(Context context) {
		return null;
	}
	@Override
	public void setImageViewed(boolean imageViewed) {
	}	

}
