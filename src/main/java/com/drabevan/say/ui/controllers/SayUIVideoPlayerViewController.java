/*
 * Shows a video question in the navigation container and lets the model's watched state drive the
 * Next button. initViews adds the question text, a VideoView that fills the space left over, and a
 * Play button. When playback completes, the model is marked watched and validateAnswer runs again,
 * so Next can turn from info to next. Leaving the screen stops playback.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIVideoPlayerReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;

/**
 * Video to watch: the question, the video with a Play button, and Next once the model lets it
 * pass (at the video's end when it must be watched).
 */
public class SayUIVideoPlayerViewController extends SayUIViewController {

    private final SayUIVideoPlayerReactorModel videoPlayerModel;
    private VideoView videoView;

    public SayUIVideoPlayerViewController(Context context, SayUIVideoPlayerReactorModel model) {
        super(context);
        this.videoPlayerModel = model;
        initViews(context);
    }

    @Override
    public SayUIInterface getModel() {
        return videoPlayerModel;
    }

    private void initViews(Context context) {
        // Must come first: getNavigationContainer sets navigationContainer, which validateAnswer
        // uses.
        rootView = getNavigationContainer(context);
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.navigation_container_view);
        container.addView(getQuestionTextView(context, videoPlayerModel.getHtmlQuestionText(), videoPlayerModel.getColorForIdentifier("C2")));

        videoView = new VideoView(context);
        videoView.setVideoURI(videoPlayerModel.getVideoUri());
        // The only place in this screen that marks the video watched, so a model that requires
        // watching lets Next through only after the video ends.
        videoView.setOnCompletionListener(mp -> {
            videoPlayerModel.setVideoWatched(true);
            validateAnswer();
        });
        // Height 0 with weight 1 gives the video the height left after the question and the
        // button.
        container.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button playButton = new Button(context);
        playButton.setText(videoPlayerModel.getPlayLabel());
        playButton.setTextColor(videoPlayerModel.getColorForIdentifier("C6"));
        setGradientColorsWithShadow(playButton, videoPlayerModel.getColorForIdentifier("C1"), videoPlayerModel.getColorForIdentifier("C1"));
        setCustomFontForView(context, playButton);
        // Each tap calls start on the VideoView.
        playButton.setOnClickListener(v -> videoView.start());
        container.addView(playButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Sets the first state of Next, so a video that need not be watched shows Next at once.
        validateAnswer();
    }

    public void validateAnswer() {
        if (videoPlayerModel.validateAnswer()) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        } else {
            // While the model refuses, its error text is shown with Next in the info state.
            navigationContainer.updateNextButton(videoPlayerModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
        }
    }

    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
        // Stops the video once the screen is leaving, after the base hook has run.
        videoView.stopPlayback();
    }
}
