// shell: issue 7 fills this
package com.drabevan.say.ui.panel.contentmodels;

import com.drabevan.say.ui.contentmodels.SayUIReactorModel;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;

public class SayUIPanelContactMenuReactorModel extends SayUIReactorModel {

    public SayUIPanelContactMenuReactorModel(ReactorSection re4ctorSection, Menu contentObject) {
        this.re4ctorSection = re4ctorSection;
        this.contentObject = contentObject;
    }
}
