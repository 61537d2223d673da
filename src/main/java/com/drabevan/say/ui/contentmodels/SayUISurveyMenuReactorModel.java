// shell: issue 7 fills this
package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Menu;
import com.dorvovik.survey.SurveyController;

public class SayUISurveyMenuReactorModel extends SayUIReactorModel {

    public SayUISurveyMenuReactorModel(ContentObject contentObject, ReactorSection re4ctorSection, Menu menu, SurveyController srvController, boolean flag) {
        this.contentObject = contentObject;
        this.re4ctorSection = re4ctorSection;
        this.srvController = srvController;
    }
}
