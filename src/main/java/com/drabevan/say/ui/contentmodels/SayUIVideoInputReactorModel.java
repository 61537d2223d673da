// shell: issue 7 fills this
package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.survey.SurveyController;

public class SayUIVideoInputReactorModel extends SayUIReactorModel {

    public SayUIVideoInputReactorModel(ContentObject contentObject, ReactorSection re4ctorSection, SurveyController srvController) {
        this.contentObject = contentObject;
        this.re4ctorSection = re4ctorSection;
        this.srvController = srvController;
    }
}
