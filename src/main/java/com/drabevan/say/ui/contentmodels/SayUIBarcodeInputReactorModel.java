/*
 * Backs a barcode-scan question by building display text from the question label, fitting captured
 * images to size limits set on the content object, and turning scanned text plus its content type
 * into an answer packet. Earlier answers are read back through the survey controller to prefill
 * the screen. The previous and next buttons drive the same controller.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.drabevan.say.ui.interfaces.SayUIBarcodeInputInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.BarcodeInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyController;

import java.util.Timer;

public class SayUIBarcodeInputReactorModel extends SayUIReactorModel implements SayUIBarcodeInputInterface,SayUIReactorInterface{
    public SayUIBarcodeInputReactorModel(ContentObject obj,ReactorSection section,SurveyController controller){
        this.contentObject=obj;
        re4ctorSection=section;
        srvController=controller;
    }

    public String getQuestionText() {
        if(this.contentObject instanceof BarcodeInput){
            BarcodeInput barcodeInput=(BarcodeInput) this.contentObject;
            return this.re4ctorSection.getCompiledText(barcodeInput.inputLabel).toString();
        }
        else{
            return "";
        }
    }
    
    public CharSequence getHtmlQuestionText(){
        if(contentObject instanceof BarcodeInput){
            BarcodeInput textInput=(BarcodeInput) contentObject;
            String questionText=removeHtml(textInput.inputLabel);
            return this.re4ctorSection.getCompiledText(questionText);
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
            // As in the other input models, id "q.3" yields variable "actionanswer3", and the
            // answer is saved before next runs.
            String questionIndex=this.contentObject.objectId.substring(this.contentObject.objectId.indexOf(".")+1).trim();
            getSurveyInstance().setVariable("actionanswer"+questionIndex, actionValue,true);
        }
        this.srvController.next(this.contentObject);
    }
    
    public String setInitialValueFromAnswerPacket(){
        if(this.srvController!=null){
            String answer= this.srvController.setInitialValueFromAnswerPacket();
            if(answer!=null){return this.srvController.setInitialValueFromAnswerPacket();}else return "";
        }
        return "";
    }
    
    /**
     * Returns the stored scan text and its content type as a two-element array. It returns null
     * when there is no controller or no stored packet.
     */
    public String[] getInitialBarcodeValueFromAnswerPacket(){
        if(this.srvController!=null){
            AnswerPacket ansPkt= ((AnswerPacket)this.srvController.getAnswerPacket());
            if(ansPkt!=null){
                return new String[]{ansPkt.inputAnswer,ansPkt.getContentType()};
            }
        }
        return null;
    }

    @Override
    public Bitmap getQuestionImage(Context context) {
        return null;
    }
    
    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }
    
    @Override
    public Bitmap createScaledRotatedBitmap(byte[] bmpData,float rotation){
        // "max-width" defaults to the resolved max height, so with neither property set the
        // bounding box is 400 by 400.
        int maxHeight=contentObject.getPropertyInt("max-height", 400);
        int maxWidth=contentObject.getPropertyInt("max-width", maxHeight);
        Bitmap bmp=BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
        // The bitmap is only transformed when it exceeds a limit or a rotation is asked for.
        // Otherwise the decoded bitmap is returned unchanged.
        if(bmp.getWidth()>maxWidth || bmp.getHeight()>maxHeight || rotation!=0){
            float widthRatio=(float) maxWidth /(float) bmp.getWidth();
            float heightRatio=(float) maxHeight /(float) bmp.getHeight();          
            // The smaller ratio keeps the aspect ratio inside both limits. An 800x600 image in a
            // 400x400 box gives ratios 0.5 and 0.667, so it is scaled by 0.5 to 400x300.
            float minRatio=Math.min(widthRatio, heightRatio);
            // Only scale down, never up
            if(minRatio>1){minRatio=1;}
            Matrix matrix=new Matrix();
            matrix.postScale(minRatio, minRatio);
            // Scaling is applied before rotation, and the filter flag on createBitmap smooths the
            // resampled pixels.
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        else{
            return bmp;
        }
    }

    @Override
    public boolean showFullImage() {
        return false;
    }

    @Override
    public Timer getTimer() {
        return re4ctorSection.getReactorController().getTimer();
    }

    @Override
    public Object getAnswer(String text,String contentType) {
        // A null scan becomes an answer with empty text and empty content type, so a packet is
        // returned either way.
        if(text!=null){
            return  ((BarcodeInput)contentObject).getAnswer(re4ctorSection.getId(), text,contentType);
        }else{
            return  ((BarcodeInput)contentObject).getAnswer(re4ctorSection.getId(), "","");
        }
    }
    
    @Override
    public boolean isBackButtonDisabled(){
        // A true "disable_back_button" on the question wins, and otherwise the controller decides.
        if(contentObject.getBooleanProperty("disable_back_button", false)){
            return true;
        }
        else{
        return this.srvController.isBackButtonDisabled();
        }
    }

    @Override
    public void setImageViewed(boolean imageViewed) {
        
    }
    
    
}
