package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Form;
import com.dorvovik.net.AnswerPacket;

/**
 * A form to read and answer with one of its commands, such as the privacy form (accept or
 * decline): the command chosen goes to the server as the form's answer, then its target runs.
 */
public class SayUIFormReactorModel extends SayUITextBoxReactorModel {

    public SayUIFormReactorModel(Form form, ReactorSection re4ctorSection) {
        super(form, re4ctorSection);
    }

    @Override
    public void invokeCommand(int index) {
        re4ctorSection.sendPacket(new AnswerPacket(re4ctorSection.getId(), contentObject.objectId, getCommandIds()[index]));
        super.invokeCommand(index);
    }
}
