package com.drabevan.say.ui.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Model contract of a survey question screen: question text and image, and the Back, Menu and
 * Next actions of the navigation bar.
 */
public interface SayUIQuestionInterface extends SayUIInterface {

    String getQuestionText();

    CharSequence getHtmlQuestionText();

    void invokePreviousButton();

    void invokeNextButton(Object answer, String actionAnswer);

    void invokeMenuButton();

    String setInitialValueFromAnswerPacket();

    Bitmap getQuestionImage(Context context);

    void setImageViewed(boolean imageViewed);

    /**
     * True when the question image is shown at full width instead of as a thumbnail.
     */
    default boolean showFullImage() {
        return false;
    }
}
