// shell: issue 7 fills this
package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;

public class SayUITextBoxReactorModel extends SayUIReactorModel {

    public SayUITextBoxReactorModel(ContentObject contentObject, ReactorSection re4ctorSection) {
        this.contentObject = contentObject;
        this.re4ctorSection = re4ctorSection;
    }
}
