/*
 * Holds the content object, section and controller that its constructor receives, and reads
 * everything else from them when asked. The question text and the video URI are compiled through
 * the section each time they are read. Next is gated only by validateAnswer, which checks the
 * must_watch_video property against the flag the view sets through setVideoWatched.
 * invokeNextButton stores a chosen action value as a survey variable before moving the controller
 * forward.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.drabevan.say.ui.interfaces.SayUIQuestionInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.survey.SurveyController;

/**
 * Model of a video to watch in a survey (type 18): the video of the property video_url, and Next,
 * which with must_watch_video set passes only once the video has played to its end.
 */
public class SayUIVideoPlayerReactorModel extends SayUIReactorModel implements SayUIQuestionInterface, SayUIReactorInterface {

	/**
	 * Stays false until the view calls setVideoWatched; only validateAnswer reads it.
	 */
	private boolean videoWatched = false;
	/**
	 * Empty until validateAnswer fails; a later passing call leaves the last message in place.
	 */
	private String validationErrorString = "";

	/**
	 * Assigns the inherited fields directly instead of passing them to a superclass constructor.
	 */
	public SayUIVideoPlayerReactorModel(ContentObject obj, ReactorSection re4ctorSection, SurveyController srvController) {
		this.contentObject = obj;
		this.re4ctorSection = re4ctorSection;
		this.srvController = srvController;
	}

	public String getQuestionText() {
		// The cast throws ClassCastException if the content object is not a DisplayableObject.
		return this.re4ctorSection.getCompiledText(((DisplayableObject) this.contentObject).objectTitle).toString();
	}

	public CharSequence getHtmlQuestionText() {
		String title = ((DisplayableObject) this.contentObject).objectTitle;
		// HTML is stripped from the title before it is compiled; a null title is passed on as
		// null.
		return this.re4ctorSection.getCompiledText(title != null ? removeHtml(title) : null);
	}

	public Uri getVideoUri() {
		// A missing video_url compiles the empty string; the compiled text is trimmed before it is
		// parsed.
		return Uri.parse(this.re4ctorSection.getCompiledText(contentObject.getPropertyString("video_url", "")).toString().trim());
	}

	public String getPlayLabel() {
		return getStyleString(ATTRIBUTE_VIDEO_PLAY_LABEL, "Play");
	}

	public void setVideoWatched(boolean watched) {
		this.videoWatched = watched;
	}

	public boolean validateAnswer() {
		// The watched flag matters only when must_watch_video is true; otherwise any state passes.
		if (contentObject.getBooleanProperty("must_watch_video", false) && !videoWatched) {
			validationErrorString = this.re4ctorSection.getCompiledText(getStyleString(ATTRIBUTE_MUST_WATCH_VIDEO, "Please watch the video to the end")).toString();
			return false;
		}
		return true;
	}

	public String getValidationErrorString() {
		return validationErrorString;
	}

	public void invokeMenuButton() {
		openSurveyOptionsMenu();
	}

	public void invokePreviousButton() {
		this.srvController.previous(this.contentObject, false);
	}

	/**
	 * Nothing to answer: goes on, keeping a chosen action as the other questions do.
	 */
	public void invokeNextButton(Object answer, String actionValue) {
		if (actionValue != null) {
			// Takes the text after the first dot, so an id "Q.12" gives "12" and the variable
			// "actionanswer12"; an id with no dot gives indexOf -1, and the whole id is used.
			String questionIndex = this.contentObject.objectId.substring(this.contentObject.objectId.indexOf(".") + 1).trim();
			getSurveyInstance().setVariable("actionanswer" + questionIndex, actionValue, true);
		}
		// Does not call validateAnswer itself; the caller decides whether Next may fire.
		this.srvController.next(this.contentObject);
	}

	public String setInitialValueFromAnswerPacket() {
		return "";
	}

	@Override
	public boolean isBackButtonDisabled() {
		// The object's own property wins; otherwise the controller's setting applies.
		if (contentObject.getBooleanProperty("disable_back_button", false)) {
			return true;
		}
		return this.srvController.isBackButtonDisabled();
	}

	@Override
	public String getModelObjectId() {
		return contentObject.objectId;
	}

	@Override
	public Bitmap getQuestionImage(Context context) {
		// A video question has no image, so there is no picture to return.
		return null;
	}

	@Override
	public void setImageViewed(boolean imageViewed) {
	}
}
