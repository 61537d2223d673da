package com.drabevan.lclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drabevan.lclib.reminders.LocalNotification;
import com.drabevan.lclib.reminders.LocalNotificationHelper;
import com.drabevan.lclib.reminders.LocalNotificationManager;
import com.drabevan.lclib.reminders.LumiCompassReminderManager;
import com.dorvovik.Console;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.Script;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.MenuItem;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.survey.RespondentSamples;
import com.dorvovik.survey.RespondentState;
import com.dorvovik.survey.SurveyHandler;
import com.dorvovik.survey.SurveyListController;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The survey library: owns the survey handler and the survey list (binary packet
 * "survey-list" from the server), runs the macros __openfolder(id), __userpause and
 * __userstop, resolves the expression function reminderms for reminders, and forgets the
 * respondent's data on compassResetApplication. Activates the reminders of the surveys when a
 * section with surveys arrives, and shows the reminder dialog when the app is opened from a
 * reminder's notification.
 */
public class LumiCompassLibPlugin extends Re4ctorPlugin {

	public static final String SURVEY_LIST_BINARY_TYPE = "survey-list";

	private SurveyHandler surveyHandler;
	private SurveyListController surveyListController;

	@Override
	public void initPlugin(Re4ctorApplication application) {
		reactorController = application.getController();
		surveyHandler = new SurveyHandler(new RespondentState());
		surveyListController = new SurveyListController();
		LumiCompassLibNotificationList.getInstance().setReactorController(reactorController);
		LocalNotificationHelper.setNotificationIcon(R.drawable.lclib_notification_icon);
		reactorController.registerSectionListener(this);
	}

	/** Keeps the section's notification storage period; (re)activates the reminders of its surveys and of the survey list. */
	@Override
	public void sectionArrived(ReactorSection section) {
		LumiCompassLibNotificationList.getInstance().storeStoragePeriod();
		if (section.getObjects(41).length > 0 || surveyListController.getAllSurveyReminders().length > 0) {
			LumiCompassReminderManager.activateReminders((String) null, section, surveyHandler);
		}
	}

	@Override
	public void handleHook(String hookId, Map<String, Object> params) {
		if (hookId.equals("handleMacro")) {
			String macro = (String) params.get("macro");
			if (Script.isMacro(macro, "__openfolder")) {
				surveyListController.openFolder(Script.getFirstParameter(macro));
				((ReactorSection) params.get("section")).invokeTarget("survey_list");
				params.put("handled", true);
			} else if ("__userpause".equals(macro)) {
				surveyHandler.pauseSurvey();
				params.put("handled", true);
			} else if ("__userstop".equals(macro)) {
				surveyHandler.stopSurvey();
				params.put("handled", true);
			}
		} else if (hookId.equals("binaryPacketArrived") && params.get("packet") instanceof BinaryPacket) {
			BinaryPacket packet = (BinaryPacket) params.get("packet");
			if (SURVEY_LIST_BINARY_TYPE.equals(packet.getBinaryType())) {
				try {
					surveyListController.setSurveyList(new JSONObject(new String(packet.getBinaryData(), StandardCharsets.UTF_8)));
				} catch (JSONException e) {
					Console.println("Bad survey list", e);
				}
			}
		} else if (hookId.equals("activityOnResume")) {
			// opened from a reminder's notification (LumiCompassOnAlarmReceiver): shown once
			Intent intent = (Intent) params.get("intent");
			if (intent != null && intent.getBooleanExtra(LocalNotificationManager.EXTRA_SHOW_REMINDER_FLAG, false)) {
				intent.removeExtra(LocalNotificationManager.EXTRA_SHOW_REMINDER_FLAG);
				LocalNotification reminder = LocalNotification.fromJSONString(intent.getStringExtra(LocalNotificationManager.EXTRA_NOTIFICATION_JSON));
				if (reminder != null) {
					LocalNotificationManager.getInstance().showReminder(reminder, (Activity) params.get("activity"));
				}
			}
		} else if (hookId.equals("compassResolveFunction")) {
			LumiCompassReminderManager.resolveFunction(params);
		} else if (hookId.equals("compassResetApplication")) {
			surveyHandler.reset();
			surveyListController.setSurveyList(new JSONObject());
			LumiCompassLibNotificationList.getInstance().deleteNotificationListData();
			LocalNotificationManager.getInstance().cancelAllLocalNotifications();
		}
	}

	/** The library's private data folder, made if missing. */
	public static File createLCFolder() {
		return Re4ctorApplication.currentApp.getDir("LumiCompass", Context.MODE_PRIVATE);
	}

	/** The logged-in respondent's id (respondent datum user_id), or null before login. */
	public static String getUserId() {
		RespondentSamples samples = getRespondentSamples();
		String userId = samples == null ? "" : samples.getRespondentData("user_id");
		return userId.length() == 0 ? null : userId;
	}

	/** True for a respondent without an account (respondent datum anonymous "1"), who may stop surveys but not pause them. */
	public boolean isAnonymous() {
		RespondentSamples samples = getRespondentSamples();
		return samples != null && samples.getRespondentData("anonymous").equals("1");
	}

	private static RespondentSamples getRespondentSamples() {
		ReactorController controller = ReactorController.reactorController;
		return controller == null ? null : (RespondentSamples) controller.getRegisteredPlugin(RespondentSamples.class);
	}

	public SurveyHandler getSurveyHandler() {
		return surveyHandler;
	}

	public SurveyListController getSurveyListController() {
		return surveyListController;
	}

	/** The language_code of the choice with this numeric id among the section's choice inputs, or null. */
	public static String getLanguageCodeFromChoiceInput(ReactorSection section, int numericId) {
		for (ContentObject object : section.getObjects(6)) {
			if (object instanceof ChoiceInput) {
				for (MenuItem choice : ((ChoiceInput) object).choiceItems) {
					if (choice.getNumericId() == numericId) {
						return choice.getProperty("language_code");
					}
				}
			}
		}
		return null;
	}
}
