package com.drabevan.say.ui.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Model contract of the about screen.
 */
public interface SayUIAboutInterface extends SayUIInterface {

    Bitmap getLogo(Context context);

    String getTitleText(Context context);

    void openTermsAndPrivacy();
}
