// shell: issue 7 fills this
package com.drabevan.say.ui.panel.contentmodels;

import com.drabevan.say.ui.contentmodels.SayUIReactorModel;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.survey.SurveyController;

public class SayUIPanelPollGraphMenuReactorModel extends SayUIReactorModel {

    public SayUIPanelPollGraphMenuReactorModel(ContentObject contentObject, ReactorSection re4ctorSection, SurveyController srvController) {
        this.contentObject = contentObject;
        this.re4ctorSection = re4ctorSection;
        this.srvController = srvController;
    }
}
