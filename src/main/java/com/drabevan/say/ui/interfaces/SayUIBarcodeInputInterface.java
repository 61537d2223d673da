/*
 * Lists the barcode question's model calls: an initial value from the stored answer, the answer
 * from scanned text and content type, a bitmap from raw image bytes at a rotation, and a Timer.
 */
package com.drabevan.say.ui.interfaces;

import android.graphics.Bitmap;

import java.util.Timer;

/**
 * Model contract of a barcode question.
 */
public interface SayUIBarcodeInputInterface extends SayUIQuestionInterface {

    String[] getInitialBarcodeValueFromAnswerPacket();

    Object getAnswer(String text, String contentType);

    Bitmap createScaledRotatedBitmap(byte[] bmpData, float rotation);

    Timer getTimer();
}
