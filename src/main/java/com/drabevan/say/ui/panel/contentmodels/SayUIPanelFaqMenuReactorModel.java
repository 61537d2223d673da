// shell: issue 7 fills this
package com.drabevan.say.ui.panel.contentmodels;

import com.drabevan.say.ui.contentmodels.SayUIReactorModel;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;

public class SayUIPanelFaqMenuReactorModel extends SayUIReactorModel {

    public SayUIPanelFaqMenuReactorModel(ReactorSection re4ctorSection, Menu contentObject) {
        this.re4ctorSection = re4ctorSection;
        this.contentObject = contentObject;
    }
}
