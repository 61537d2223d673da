/*
 * Lists what an audio recording question needs from its model: the limits and format of a
 * recording, a new file to record into, the path of the current recording, a stop callback, and
 * validation with an optional flag, error text and an answer built from a path and a length.
 */
package com.drabevan.say.ui.interfaces;

import java.io.File;

/**
 * Model contract of an audio recording question.
 */
public interface SayUIAudioInputInterface extends SayUIQuestionInterface {

    boolean isOptionalResponse();

    Object getAnswer(String filePath, String audioLength);

    boolean validateAnswer();

    String getValidationErrorString();

    int getAudioDuration();

    String getMaxAudioLengthText();

    String getCurrentAudioPath();

    void setCurrentAudioPath(String filePath);

    String getAudioFormat();

    void setAudioFormat(String format);

    File getNewAudioAnswerFile();

    void onStopRecording();
}
