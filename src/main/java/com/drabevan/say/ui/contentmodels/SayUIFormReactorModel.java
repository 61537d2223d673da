// shell: issue 7 fills this
package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Form;

public class SayUIFormReactorModel extends SayUIReactorModel {

    public SayUIFormReactorModel(Form contentObject, ReactorSection re4ctorSection) {
        this.contentObject = contentObject;
        this.re4ctorSection = re4ctorSection;
    }
}
