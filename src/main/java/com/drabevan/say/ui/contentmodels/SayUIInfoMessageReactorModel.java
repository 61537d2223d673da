// shell: issue 7 fills this
package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Form;
import com.dorvovik.survey.SurveyController;

public class SayUIInfoMessageReactorModel extends SayUIReactorModel {

    public SayUIInfoMessageReactorModel(SurveyController srvController, Form contentObject, ReactorSection re4ctorSection) {
        this.srvController = srvController;
        this.contentObject = contentObject;
        this.re4ctorSection = re4ctorSection;
    }
}
