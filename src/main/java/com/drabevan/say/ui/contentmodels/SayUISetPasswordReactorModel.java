// shell: issue 6 fills this
package com.drabevan.say.ui.contentmodels;

public class SayUISetPasswordReactorModel extends SayUIReactorModel {

    public int getMinPasswordLength() {
        return 0;
    }

    public int getRecommendedPasswordLength() {
        return 0;
    }

    public String getMinPasswordRegex() {
        return ".*";
    }

    public String getRecommendedPasswordRegex() {
        return ".*";
    }

    public void setPassword(String userId, String password) {
    }

    public void backToLogin() {
    }
}
