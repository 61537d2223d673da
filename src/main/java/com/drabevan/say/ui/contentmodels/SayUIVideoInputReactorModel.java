package com.drabevan.say.ui.contentmodels;

import android.content.Intent;
import android.provider.MediaStore;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.survey.SurveyController;

/**
 * Model of a video question (type 16): the camera records up to video_max_duration seconds; the
 * video is kept and answered as the image question's picture is.
 */
public class SayUIVideoInputReactorModel extends SayUIImageInputReactorModel {

	/**
	 * Used only when the object has no "video_max_duration" property.
	 */
	private static final int DEFAULT_VIDEO_DURATION_LIMIT = 60;

	public SayUIVideoInputReactorModel(ContentObject obj, ReactorSection re4ctorSection, SurveyController srvController) {
		super(obj, re4ctorSection, srvController);
	}

	public int getVideoDuration() {
		return contentObject.getPropertyInt("video_max_duration", DEFAULT_VIDEO_DURATION_LIMIT);
	}

	@Override
	public String[] getSourceLabels() {
		return new String[] {getStyleString(ATTRIBUTE_VIDEO_INPUT_CAMERA_LABEL, "Record video")};
	}

	@Override
	public String getRetakeLabel() {
		return getStyleString(ATTRIBUTE_VIDEO_RETAKE, "Retake");
	}

	/**
	 * The limit ("$length" in sayui-max-video-duration-txt), or that the recording is done.
	 */
	@Override
	public String getInstructionText() {
		if (answerFilePath != null) {
			return getStyleString(ATTRIBUTE_VIDEO_INPUT_RECORDING_FINISHED_TXT, "");
		}
		return getStyleString(ATTRIBUTE_MAX_VIDEO_DURATION_TXT, "").replace("$length", String.valueOf(getVideoDuration()));
	}

	@Override
	public Intent getCaptureIntent(int source) {
		return new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_DURATION_LIMIT, getVideoDuration());
	}

	@Override
	protected String getFileExtension() {
		return ".mp4";
	}

	@Override
	protected String getMissingAnswerText() {
		return getStyleString(ATTRIBUTE_TOOLBAR_ADD_VIDEO_TXT, "Please record a video");
	}
}
