package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;

import com.drabevan.say.ui.interfaces.SayUIQuestionInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.StringItem;
import com.dorvovik.content.TextBox;

/**
 * Model of a screen that shows a text: a title, an HTML body, an optional image (property
 * "image", a resource reference) and the object's commands as buttons. A text box's body is its
 * text, a form's the texts of its string items. With a survey controller the screen is a survey
 * question with Back, Menu and Next; without one it has a title bar, and its commands lead on.
 * The web, form, info message, slider and feedback models build on this one.
 */
public class SayUITextBoxReactorModel extends SayUIReactorModel implements SayUIQuestionInterface, SayUIReactorInterface {

    public SayUITextBoxReactorModel(ContentObject contentObject, ReactorSection re4ctorSection) {
        this.contentObject = contentObject;
        this.re4ctorSection = re4ctorSection;
    }

    /**
     * True when the screen is a question of the survey being taken.
     */
    public boolean isQuestion() {
        return srvController != null;
    }

    public String getTitleText() {
        return re4ctorSection.getCompiledText(((DisplayableObject) contentObject).objectTitle).toString();
    }

    /**
     * The body as markup: a text box's text, or the texts of a form's string items, one paragraph
     * each.
     */
    public String getBodyMarkup() {
        if (contentObject instanceof TextBox) {
            String text = ((TextBox) contentObject).getText();
            return text != null ? text : "";
        }
        StringBuilder markup = new StringBuilder();
        if (contentObject instanceof Form) {
            for (FormItem item : ((Form) contentObject).formItems) {
                ContentObject itemObject = re4ctorSection.getObject(item.objectId);
                if (itemObject instanceof StringItem && ((StringItem) itemObject).itemText != null) {
                    markup.append(markup.length() > 0 ? "<br><br>" : "").append(((StringItem) itemObject).itemText);
                }
            }
        }
        return markup.toString();
    }

    /**
     * The page to show instead of the body, or null.
     */
    public String getWebUrl() {
        return null;
    }

    public String[] getCommandIds() {
        return ((DisplayableObject) contentObject).commandIds;
    }

    /**
     * The word on a command's button: style cmd-NAME-txt for command NAME_cmd (cmd-ok-txt for
     * ok_cmd), else the name.
     */
    public String getCommandLabel(String commandId) {
        String name = commandId.endsWith("_cmd") ? commandId.substring(0, commandId.length() - 4) : commandId;
        String fallback = name.length() > 0 ? name.substring(0, 1).toUpperCase() + name.substring(1) : commandId;
        return getStyleString("cmd-" + name + "-txt", fallback);
    }

    public void invokeCommand(int index) {
        re4ctorSection.invokeTarget(((DisplayableObject) contentObject).commandTargets[index]);
    }

    /**
     * A link of the body: opened outside the app.
     */
    public void openURL(String url) {
        re4ctorSection.getReactorController().openURL(url);
    }

    @Override
    public String getQuestionText() {
        return getHtmlQuestionText().toString();
    }

    /**
     * The body compiled with all its markup, links included.
     */
    @Override
    public CharSequence getHtmlQuestionText() {
        return re4ctorSection.getCompiledText(getBodyMarkup());
    }

    @Override
    public void invokePreviousButton() {
        srvController.previous(contentObject, false);
    }

    /**
     * Sets the chosen action (survey variable actionanswer plus the question number) and goes on;
     * a text has no answer of its own.
     */
    @Override
    public void invokeNextButton(Object answer, String actionAnswer) {
        if (actionAnswer != null && getSurveyInstance() != null) {
            String questionIndex = contentObject.objectId.substring(contentObject.objectId.indexOf(".") + 1).trim();
            getSurveyInstance().setVariable("actionanswer" + questionIndex, actionAnswer, true);
        }
        srvController.next(contentObject);
    }

    @Override
    public void invokeMenuButton() {
        openSurveyOptionsMenu();
    }

    @Override
    public String setInitialValueFromAnswerPacket() {
        return srvController != null ? srvController.setInitialValueFromAnswerPacket() : null;
    }

    @Override
    public Bitmap getQuestionImage(Context context) {
        String image = contentObject.getProperty("image");
        return image != null ? re4ctorSection.getBitmapImage(image) : null;
    }

    @Override
    public void setImageViewed(boolean imageViewed) {
    }

    @Override
    public boolean showFullImage() {
        return true;
    }

    @Override
    public boolean isBackButtonDisabled() {
        return contentObject.getBooleanProperty("disable_back_button", false) || srvController.isBackButtonDisabled();
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }
}
