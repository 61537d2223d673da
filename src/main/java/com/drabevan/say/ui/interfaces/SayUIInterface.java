/*
 * Declares the contract a UI model offers its views: the survey instance and content object,
 * lookups by string identifier for images, colours, plain and HTML text, styles and toolbar text,
 * flags for option, back, auto-advance and next buttons, and access to the Android application,
 * root activity and action button. Activities can be started with a result listener, and
 * onActivityResult takes the standard request code, result code and intent.
 */
package com.drabevan.say.ui.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.drabevan.say.ui.items.SayUIActionButton;
import com.dorvovik.content.ContentObject;
import com.dorvovik.survey.SurveyInstance;

public interface SayUIInterface {

    SurveyInstance getSurveyInstance();

    ContentObject getContentObject();

    Drawable getResourceImageFromId(String imageId);

    int getColorForIdentifier(String colorIdentifier);

    CharSequence getCompiledText(String text);

    boolean getStyleFlag(String flag, boolean defaultValue);

    String getStyleValue(String styleName);

    String getStyleString(String styleName, String defaultValue);

    boolean isOptionButtonDisabled();

    boolean isBackButtonDisabled();

    boolean isAutoAdvance();

    int getNextButtonOptions();

    String getTextForIdentifier(String stringIdentifier);

    CharSequence getHtmlText(String stringIdentifier);

    Drawable getDrawable(String imageId);

    Application getCurrentApplication();

    Activity getRootActivity();

    SayUIActionButton getActionButton();

    void resetActivityToInitialRequestedOrientation();

    int startActivityWithListener(Intent intent, SayUIActivityResultListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    String getToolbarText(String toolbarIdentifier);

    void topTitleButtonClicked();
}
