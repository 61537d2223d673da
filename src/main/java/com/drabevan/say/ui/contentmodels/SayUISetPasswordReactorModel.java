package com.drabevan.say.ui.contentmodels;

import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.net.AnswerPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * Set-password form model. The form's properties "min_password_length",
 * "recommended_password_length", "min_password_regex" and "recommended_password_regex" set what
 * a good and a strong password is; the defaults below apply where they are absent.
 */
public class SayUISetPasswordReactorModel extends SayUIReactorModel implements SayUIReactorInterface {

	/**
	 * Good: a letter and a digit.
	 */
	private static final String DEFAULT_MIN_PASSWORD_REGEX = "^(?=.*[A-Za-z])(?=.*[0-9]).*$";
	/**
	 * Strong: a lower-case and an upper-case letter, a digit and another sign.
	 */
	private static final String DEFAULT_RECOMMENDED_PASSWORD_REGEX = "^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).*$";

	public SayUISetPasswordReactorModel() {
	}

	@Override
	public String getModelObjectId() {
		return contentObject.objectId;
	}

	public int getMinPasswordLength() {
		return contentObject.getPropertyInt("min_password_length", 8);
	}

	public int getRecommendedPasswordLength() {
		return contentObject.getPropertyInt("recommended_password_length", 12);
	}

	public String getMinPasswordRegex() {
		return contentObject.getPropertyString("min_password_regex", DEFAULT_MIN_PASSWORD_REGEX);
	}

	public String getRecommendedPasswordRegex() {
		return contentObject.getPropertyString("recommended_password_regex", DEFAULT_RECOMMENDED_PASSWORD_REGEX);
	}

	/**
	 * Sends the form's answer (the user id, when known, and the password) to the server, then
	 * invokes the form's ok_cmd target, if it has one.
	 */
	public void setPassword(String userId, String password) {
		String sectionId = re4ctorSection.getId();
		List<AnswerPacket> subAnswers = new ArrayList<AnswerPacket>();
		if (userId != null) {
			subAnswers.add(new AnswerPacket(sectionId, "set_password.userid", userId));
		}
		subAnswers.add(new AnswerPacket(sectionId, "set_password.password", password));
		re4ctorSection.getReactorController().sendPacket(new AnswerPacket(sectionId, contentObject.objectId, subAnswers.toArray(new AnswerPacket[subAnswers.size()])));
		String target = findCommandTarget("ok_cmd");
		if (target != null) {
			re4ctorSection.invokeTarget(target);
		}
	}

	/**
	 * The form's back_cmd target, else the previous screen.
	 */
	public void backToLogin() {
		String target = findCommandTarget("back_cmd");
		re4ctorSection.invokeTarget(target != null ? target : "__back");
	}

	private String findCommandTarget(String commandId) {
		DisplayableObject form = (DisplayableObject) contentObject;
		for (int i = 0; i < form.commandIds.length; i++) {
			if (form.commandIds[i].equals(commandId)) {
				return form.commandTargets[i];
			}
		}
		return null;
	}
}
