/*
 * Adds login actions to the common UI contract: credential login, a country spinner for a given
 * typeface, a panel-app flag, and calls for demo survey, password reset, three custom links,
 * terms, FAQ and URLs.
 */
package com.drabevan.say.ui.interfaces;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Spinner;

public interface SayUILoginInterface extends SayUIInterface {

    boolean isPanelApp();

    Spinner getCountrySpinner(Context context, Typeface typeface);

    void openDemoSurvey();

    void login(String username, String password);

    void forgotPassword();

    void customLink();

    void customLink2();

    void customLink3();

    String getTextForIdentifierWithHtml(String stringIdentifier);

    void openPanelTermsAndConditions();

    void openPanelFaq();

    void openURL(String url);
}
