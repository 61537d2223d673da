// shell: issue 7 fills this
package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;

public class SayUIProfileMenuReactorModel extends SayUIReactorModel {

    public SayUIProfileMenuReactorModel(Menu contentObject, ReactorSection re4ctorSection) {
        this.contentObject = contentObject;
        this.re4ctorSection = re4ctorSection;
    }
}
