package com.drabevan.say.ui.contentmodels;

import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;

/**
 * The forgot-password form: the user id goes to the server, which sends the reset, as the form's
 * answer with the sub-answer forgot_password.userid; then the screen returns to the login. Texts:
 * the form's title, string items forgot_password.text, forgot_password.button and
 * forgot_password.back, and the item forgot_password.userid's title as the field's hint.
 */
public class SayUIForgotPasswordReactorModel extends SayUIReactorModel implements SayUIReactorInterface {

    public String getTitleText() {
        return re4ctorSection.getCompiledText(((DisplayableObject) contentObject).objectTitle).toString();
    }

    public void sendForgotPassword(String userId) {
        String sectionId = re4ctorSection.getId();
        re4ctorSection.getReactorController().sendPacket(new AnswerPacket(sectionId, contentObject.objectId,
                new ReactorPacket[]{new AnswerPacket(sectionId, "forgot_password.userid", userId)}));
        backToLogin();
    }

    public void backToLogin() {
        re4ctorSection.invokeTarget("__back");
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }
}
