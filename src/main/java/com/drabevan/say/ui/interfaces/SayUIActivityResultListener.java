package com.drabevan.say.ui.interfaces;

import android.content.Intent;

/**
 * Receives the result of an activity a model started with startActivityWithListener.
 */
public interface SayUIActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
