// shell: issue 7 fills this
package com.drabevan.say.ui.panel.contentmodels;

import com.drabevan.say.ui.contentmodels.SayUIReactorModel;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.Form;

public class SayUIPanelFaqItemReactorModel extends SayUIReactorModel {

    public SayUIPanelFaqItemReactorModel(Form contentObject, ReactorSection re4ctorSection) {
        this.contentObject = contentObject;
        this.re4ctorSection = re4ctorSection;
    }
}
