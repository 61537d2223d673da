// shell: issue 7 fills this
package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;

public class SayUISettingsMenuReactorModel extends SayUIReactorModel {

    public SayUISettingsMenuReactorModel(ReactorSection re4ctorSection, Menu contentObject) {
        this.re4ctorSection = re4ctorSection;
        this.contentObject = contentObject;
    }
}
