/*
 * Drives an audio question through two states: recording, while recorder is non-null, and idle. A
 * main-thread handler ticks once a second, counts recordedSeconds, and stops the recording at the
 * model's getAudioDuration. Only a recording that stops cleanly becomes the model's current audio
 * path, which is both the answer and what Play uses. After each change of state, updateViews sets
 * the texts and validateAnswer sets the navigation button. Recording and playback are both
 * released when the view disappears or the activity pauses.
 */
package com.drabevan.say.ui.controllers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIAudioInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIReactorModel;
import com.drabevan.say.ui.interfaces.SayUIAudioInputInterface;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.Console;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Audio recording question: Record starts recording into a new answer file, Stop ends it, and
 * recording stops by itself at the maximum length. The last recording can be played and is the
 * answer.
 */
public class SayUIAudioInputViewController extends SayUIViewController {

    /**
     * Identifies this permission request in the activity's permission-result callback.
     */
    private static final int RECORD_AUDIO_REQUEST_CODE = 1901;

    private final SayUIAudioInputInterface audioModel;
    /**
     * Bound to the main looper, so recordingTick runs on the UI thread and may update views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while recording; the record button and updateViews use it to tell the two
     * states apart.
     */
    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * The file being recorded; it becomes the answer only when stopRecording succeeds.
     */
    private String recordingPath;
    /**
     * Reset to 0 when each recording starts and kept after it stops.
     */
    private int recordedSeconds;
    /**
     * The "m:ss" length of the last clean recording; an answer restored from the packet keeps this
     * empty, so its status shows the label alone.
     */
    private String audioLength = "";

    private TextView statusView;
    private Button recordButton;
    private Button playButton;

    /**
     * Counts the seconds of the recording and stops it at the maximum length.
     */
    private final Runnable recordingTick = new Runnable() {
        public void run() {
            // The count is raised before the compare, so with a limit of 60 the 60th tick, about
            // 60 s in, stops the recording.
            recordedSeconds++;
            if (recordedSeconds >= audioModel.getAudioDuration()) {
                stopRecording();
                // The model is told only after stopRecording has already set the answer path.
                audioModel.onStopRecording();
            } else {
                updateViews();
                // Reschedules itself; stopRecording removes the pending tick.
                handler.postDelayed(this, 1000);
            }
        }
    };

    public SayUIAudioInputViewController(Context context, SayUIAudioInputReactorModel model) {
        super(context);
        this.audioModel = model;
        initViews(context);
    }

    private void initViews(Context context) {
        rootView = getNavigationContainer(context);
        ViewGroup containerView = (ViewGroup) rootView.findViewById(R.id.navigation_container_view);
        LayoutInflater.from(context).inflate(R.layout.say_ui_audio_input_layout, containerView);
        containerView.setBackgroundColor(audioModel.getColorForIdentifier("C5"));

        LinearLayout audioLayout = (LinearLayout) rootView.findViewById(R.id.audio_layout);
        // Inserted at index 0 so the question stands above the inflated recorder views.
        audioLayout.addView(getQuestionTextView(context, audioModel.getHtmlQuestionText(), audioModel.getColorForIdentifier("C2")), 0);

        TextView maxLengthView = (TextView) rootView.findViewById(R.id.audio_max_length);
        maxLengthView.setText(audioModel.getMaxAudioLengthText());
        maxLengthView.setTextColor(audioModel.getColorForIdentifier("C9"));
        setCustomFontForView(context, maxLengthView);

        statusView = (TextView) rootView.findViewById(R.id.audio_status);
        statusView.setTextColor(audioModel.getColorForIdentifier("C2"));
        setCustomFontForView(context, statusView);

        recordButton = (Button) rootView.findViewById(R.id.audio_record_button);
        recordButton.setTextColor(audioModel.getColorForIdentifier("C6"));
        setGradientColorsWithShadow(recordButton, audioModel.getColorForIdentifier("C1"), audioModel.getColorForIdentifier("C1"));
        setCustomFontForView(context, recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // One button toggles: it stops while a recorder exists, and starts otherwise.
                if (recorder != null) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });

        playButton = (Button) rootView.findViewById(R.id.audio_play_button);
        playButton.setText(audioModel.getStyleString(SayUIReactorModel.ATTRIBUTE_AUDIO_PLAY_LABEL, "Play"));
        playButton.setTextColor(audioModel.getColorForIdentifier("C1"));
        setCustomFontForView(context, playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                play();
            }
        });

        // restores the path of a stored answer
        audioModel.setInitialValueFromAnswerPacket();
        // The first texts and button state reflect any answer restored just above.
        updateViews();
        validateAnswer();
    }

    private void startRecording() {
        Context context = getContext();
        // Without the microphone permission, this asks for it and leaves the state idle.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // the user taps Record again once it is granted
            ActivityCompat.requestPermissions(audioModel.getRootActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST_CODE);
            return;
        }
        // Releases any playback before the microphone is opened.
        stopPlaying();
        // Each recording gets a new file; an earlier answer file is not touched here.
        File file = audioModel.getNewAudioAnswerFile();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, output format, encoder, output file,
            // prepare, start. A wrong order or device failure throws, and the catch below handles
            // it.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Console.println("Could not start recording", e);
            // Releasing and nulling keep the controller idle, so the next tap tries a fresh start.
            recorder.release();
            recorder = null;
            return;
        }
        recordingPath = file.getPath();
        recordedSeconds = 0;
        // a new recording replaces the answer
        audioModel.setCurrentAudioPath(null);
        // The first tick comes one second after the start.
        handler.postDelayed(recordingTick, 1000);
        updateViews();
        validateAnswer();
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        // Cancels the pending tick so the counter stops with the recording.
        handler.removeCallbacks(recordingTick);
        try {
            // stop() throws a RuntimeException when no valid audio was captured; then the path is
            // never set, and the answer stays null as set at the start.
            recorder.stop();
            audioModel.setCurrentAudioPath(recordingPath);
            // For example, 75 seconds gives 75/60 = 1 and 75%60 = 15, so "1:15".
            audioLength = String.format(Locale.US, "%d:%02d", recordedSeconds / 60, recordedSeconds % 60);
        } catch (RuntimeException e) {
            // stopped before anything was recorded
            new File(recordingPath).delete();
        }
        // Released after both success and failure, so a new recorder can be created.
        recorder.release();
        recorder = null;
        updateViews();
        validateAnswer();
    }

    private void play() {
        // Each play uses a new player and releases the previous one.
        stopPlaying();
        player = new MediaPlayer();
        try {
            // Play is visible only when a non-empty path exists, per updateViews.
            player.setDataSource(audioModel.getCurrentAudioPath());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Console.println("Could not play " + audioModel.getCurrentAudioPath(), e);
            // A failed start releases the player instead of keeping it half-prepared.
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void updateViews() {
        // The same m:ss format as the stored length, taken from the live counter.
        String time = String.format(Locale.US, "%d:%02d", recordedSeconds / 60, recordedSeconds % 60);
        if (recorder != null) {
            statusView.setText(audioModel.getStyleString(SayUIReactorModel.ATTRIBUTE_AUDIO_RECORDING_LABEL, "Recording") + " " + time);
            recordButton.setText(audioModel.getStyleString(SayUIReactorModel.ATTRIBUTE_AUDIO_STOP_RECORDING, "Stop"));
            playButton.setVisibility(View.GONE);
        } else {
            // A null or empty path both count as nothing recorded.
            boolean recorded = audioModel.getCurrentAudioPath() != null && audioModel.getCurrentAudioPath().length() > 0;
            statusView.setText(recorded ? audioModel.getStyleString(SayUIReactorModel.ATTRIBUTE_AUDIO_RETAKE, "Recorded") + " " + audioLength
                    : audioModel.getStyleString(SayUIReactorModel.ATTRIBUTE_AUDIO_INPUT_CAPTURE_TXT, "Tap Record to record your answer"));
            recordButton.setText(audioModel.getStyleString(SayUIReactorModel.ATTRIBUTE_AUDIO_INPUT_LABEL, "Record"));
            playButton.setVisibility(recorded ? View.VISIBLE : View.GONE);
        }
    }

    private void validateAnswer() {
        // An optional question with no path offers Skip; an empty but non-null path goes on to the
        // model's validation.
        if (audioModel.isOptionalResponse() && audioModel.getCurrentAudioPath() == null) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
        } else if (!audioModel.validateAnswer()) {
            navigationContainer.updateNextButton(audioModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
        } else {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        }
    }

    @Override
    public Object getAnswer() {
        String path = audioModel.getCurrentAudioPath();
        // Null until a recording exists; otherwise the model builds the answer from the path and
        // the stored length.
        return path == null ? null : audioModel.getAnswer(path, audioLength);
    }

    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
        // Stopping here keeps a clean recording as the answer and frees the microphone.
        stopRecording();
        stopPlaying();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // The same release as on disappear, so nothing records or plays in the background.
        stopRecording();
        stopPlaying();
    }

    @Override
    public SayUIInterface getModel() {
        return audioModel;
    }
}
