// shell: issue 6 fills this
package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.survey.SurveyController;

public class SayUIChoiceInputReactorModel extends SayUIReactorModel {

    public SayUIChoiceInputReactorModel(ContentObject contentObject, ReactorSection re4ctorSection, SurveyController srvController, boolean multipleChoice) {
        this.contentObject = contentObject;
        this.re4ctorSection = re4ctorSection;
        this.srvController = srvController;
    }
}
