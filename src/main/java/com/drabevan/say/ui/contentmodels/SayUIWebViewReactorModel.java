package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.survey.SurveyController;

/**
 * A web page in place of a text: a text box with property content-web-url, or the rewards page,
 * whose URL the side menu sets from the respondent's rewards_url.
 */
public class SayUIWebViewReactorModel extends SayUITextBoxReactorModel {

    public SayUIWebViewReactorModel(ContentObject contentObject, ReactorSection re4ctorSection, SurveyController srvController) {
        super(contentObject, re4ctorSection);
        this.srvController = srvController;
    }

    @Override
    public String getWebUrl() {
        return re4ctorSection.getCompiledText(contentObject.getPropertyString("content-web-url", "")).toString().trim();
    }
}
