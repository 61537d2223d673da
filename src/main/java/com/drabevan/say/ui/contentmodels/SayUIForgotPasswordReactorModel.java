// shell: issue 7 fills this
package com.drabevan.say.ui.contentmodels;

public class SayUIForgotPasswordReactorModel extends SayUIReactorModel {

    public SayUIForgotPasswordReactorModel() {
    }
}
