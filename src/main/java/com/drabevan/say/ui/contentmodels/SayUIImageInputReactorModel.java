package com.drabevan.say.ui.contentmodels;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabevan.say.ui.interfaces.SayUIQuestionInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.Console;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.MediaAnswerPacket;
import com.dorvovik.survey.SurveyController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Model of an image question (type 15): a picture from the camera or the library, started with
 * startActivityWithListener, is kept in a new answer file and answered as a MediaAnswerPacket.
 * The video question's model extends it with another intent and file kind.
 */
public class SayUIImageInputReactorModel extends SayUIReactorModel implements SayUIQuestionInterface, SayUIReactorInterface {

	String validationErrorString = "";
	String answerFilePath = null;

	public SayUIImageInputReactorModel(ContentObject obj, ReactorSection re4ctorSection, SurveyController srvController) {
		this.contentObject = obj;
		this.re4ctorSection = re4ctorSection;
		this.srvController = srvController;
	}

	public String getQuestionText() {
		return this.re4ctorSection.getCompiledText(((DisplayableObject) this.contentObject).objectTitle).toString();
	}

	public CharSequence getHtmlQuestionText() {
		String title = ((DisplayableObject) this.contentObject).objectTitle;
		return this.re4ctorSection.getCompiledText(title != null ? removeHtml(title) : null);
	}

	/**
	 * The button labels of the sources, camera first; the library only for images.
	 */
	public String[] getSourceLabels() {
		return new String[] {getStyleString(ATTRIBUTE_IMAGE_INPUT_CAMERA_LABEL, "Camera"), getStyleString(ATTRIBUTE_IMAGE_INPUT_LIBRARY_LABEL, "Library")};
	}

	public String getRetakeLabel() {
		return getStyleString(ATTRIBUTE_IMAGE_RETAKE, "Retake");
	}

	/**
	 * The text under the question: for images, how to change a picture once one is taken.
	 */
	public String getInstructionText() {
		return answerFilePath != null ? getStyleString(ATTRIBUTE_IMAGE_INPUT_TAP_TO_CHANGE_TXT, "") : "";
	}

	static final int CAMERA_REQUEST_CODE = 15;

	public Intent getCaptureIntent(int source) {
		if (source == 0) {
			return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		}
		return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
	}

	protected String getFileExtension() {
		return ".jpg";
	}

	/**
	 * Starts the source's activity; a picture or video it returns becomes the answer file, then
	 * onCaptured runs.
	 */
	public void capture(int source, final Runnable onCaptured) {
		Intent intent = getCaptureIntent(source);
		// with CAMERA in the manifest, a camera app starts only once it is granted: the user taps again then
		if (!Intent.ACTION_GET_CONTENT.equals(intent.getAction())
				&& ContextCompat.checkSelfPermission(getRootActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getRootActivity(), new String[] {Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
			return;
		}
		startActivityWithListener(intent, (requestCode, resultCode, data) -> {
			if (resultCode == Activity.RESULT_OK && data != null && saveCapture(data)) {
				onCaptured.run();
			}
		});
	}

	/**
	 * A camera returns a small picture in the extra "data", kept as JPEG with the style's
	 * image-compression-ratio (0..1); a library or a video camera returns the content's Uri,
	 * copied as it is.
	 */
	boolean saveCapture(Intent data) {
		File file = getNewAnswerFile();
		Object picture = data.getExtras() != null ? data.getExtras().get("data") : null;
		try {
			if (picture instanceof Bitmap) {
				float ratio = Float.parseFloat(getStyleString(ATTRIBUTE_IMAGE_INPUT_COMPRESSION_RATIO, "0.8"));
				try (OutputStream out = new FileOutputStream(file)) {
					((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, Math.round(ratio * 100), out);
				}
			} else if (data.getData() != null) {
				try (InputStream in = getCurrentApplication().getContentResolver().openInputStream(data.getData())) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			Console.println("Could not keep the captured media", e);
			return false;
		}
		answerFilePath = file.getPath();
		return true;
	}

	/**
	 * A new file in the answer storage, named as the storage names recordings, with this kind's
	 * extension.
	 */
	File getNewAnswerFile() {
		File recording = this.re4ctorSection.getReactorController().getAnswerStorage().getNewAudioAnswerFile(this.contentObject.getObjectId());
		return new File(recording.getParentFile(), recording.getName().replaceFirst("\\.[^.]*$", "") + getFileExtension());
	}

	public String getCurrentFilePath() {
		return answerFilePath;
	}

	/**
	 * The answer packet, or null while nothing is captured (an optional question is skipped).
	 */
	public Object getAnswer() {
		if (answerFilePath == null) {
			return null;
		}
		return new MediaAnswerPacket(AnswerPacket.TYPE_MEDIA, re4ctorSection.getId(), this.contentObject.getObjectId(), answerFilePath, null);
	}

	public boolean isOptionalResponse() {
		return contentObject.getBooleanProperty("optional_response", false);
	}

	public boolean validateAnswer() {
		if (answerFilePath == null && !isOptionalResponse()) {
			validationErrorString = this.re4ctorSection.getCompiledText(getMissingAnswerText()).toString();
			return false;
		}
		return true;
	}

	protected String getMissingAnswerText() {
		return getStyleString(ATTRIBUTE_TOOLBAR_ADD_IMAGE_TXT, "Please add an image");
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

	public void invokeNextButton(Object answer, String actionValue) {
		if (answer != null) {
			this.srvController.saveAnswer((AnswerPacket) answer);
		}
		if (actionValue != null) {
			String questionIndex = this.contentObject.objectId.substring(this.contentObject.objectId.indexOf(".") + 1).trim();
			getSurveyInstance().setVariable("actionanswer" + questionIndex, actionValue, true);
		}
		this.srvController.next(this.contentObject);
	}

	/**
	 * Takes up the file of an earlier answer to this question, so it shows again and passes.
	 */
	public String setInitialValueFromAnswerPacket() {
		if (this.srvController != null && this.srvController.getCurrentlyShowingQuestion() != null) {
			AnswerPacket ansPkt = this.srvController.getCurrentlyShowingQuestion().getMainAnswer();
			if (ansPkt instanceof MediaAnswerPacket && new File(((MediaAnswerPacket) ansPkt).getFilePath()).isFile()) {
				return this.answerFilePath = ((MediaAnswerPacket) ansPkt).getFilePath();
			}
		}
		return "";
	}

	@Override
	public boolean isBackButtonDisabled() {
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
		return null;
	}

	@Override
	public void setImageViewed(boolean imageViewed) {
	}
}
