/*
 * Supplies the about screen with its logo, title and privacy link, all reached through the reactor
 * section held by the base model. The logo comes from two respondent sample values, fetched
 * through the hook manager and joined into a global resource reference. The title comes from the
 * form and goes through text compilation.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;

import com.drabevan.say.ui.interfaces.SayUIAboutInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;

import java.util.HashMap;
import java.util.Map;

public class SayUIAboutReactorModel extends SayUIReactorModel implements SayUIAboutInterface,SayUIReactorInterface{
    public Form form;
    public SayUIAboutReactorModel(Form form){
        this.form=form;
    }
    
    public String getModelObjectId(){
        return contentObject.objectId;
    }
    
    public Bitmap getLogo(Context context){
        Bitmap bmp=null;
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("alias","company");
        // One params map serves both hook calls, so each "result" is read straight after its call,
        // before "alias" is replaced for the next one.
        re4ctorSection.getReactorController().getHookManager().throwHook("compassGetRespondentSample", params);
        String companyName=(String)params.get("result");
        
        params.put("alias","company_logo");
        re4ctorSection.getReactorController().getHookManager().throwHook("compassGetRespondentSample", params);
        String logoString= (String) params.get("result");
        if(logoString!=null && companyName!=null){
            if (logoString.startsWith("__globalres(")){
                // Insert the company name as the first argument of the global resource reference
                StringBuilder sb=new StringBuilder(logoString);
                // Offset 12 is the length of "__globalres(", so a logo string "__globalres(logo)"
                // with company name "n" becomes "__globalres(n,logo)".
                sb.insert(12,companyName+",");
                bmp=re4ctorSection.getBitmapImage(sb.toString());
            }
        }
        return bmp;
    }
    
    public String getTitleText(Context context){
        if(form instanceof DisplayableObject){
            String instructionText="";
                // A missing or empty form title falls back to the form's "top-title" property, and
                // either text is then compiled.
                if(form.objectTitle==null || form.objectTitle.equals("")){
                    instructionText=form.getProperty("top-title");
                }
                else{
                    instructionText= form.objectTitle;
                }
                
                instructionText=this.re4ctorSection.getCompiledText(instructionText).toString();
               
        return instructionText;
        }
        else{
            return "";
        }
     }
    
    public void openTermsAndPrivacy(){
        re4ctorSection.invokeTarget(findTargetFromId("about.link_privacy_policy"));
        
    }
  
}
