/*
 * Chooses and builds the screen controller for each displayable content object of the survey UI.
 * The instance method createUserInterface first looks up the current survey instance through the
 * registered LumiCompassLibPlugin. It then checks the object's numeric type, its objectId and its
 * "sayUIObjectType" property, and for each combination it recognises it creates a
 * SayUIRe4ctorViewController and calls create on it. The static CreateSayUIViewController tests
 * those same three keys, but pairs each case with a concrete reactor model and view controller.
 * The constructor stores the plugin in a static field that the static method reads for its logo
 * and top bar images, so a factory must be built before that method runs.
 */
package com.drabevan.say.ui;

import android.content.Context;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.contentmodels.SayUIAboutReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIAudioInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIBarcodeInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIChoiceInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIDateTimeInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIDetailedInfoMessageReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIFeedbackReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIForgotPasswordReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIFormReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIImageInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIInfoMessageReactorModel;
import com.drabevan.say.ui.contentmodels.SayUILandingPageModel;
import com.drabevan.say.ui.contentmodels.SayUILanguageReactorModel;
import com.drabevan.say.ui.contentmodels.SayUILoginReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMenuReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMultipleNumericReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMultipleTextReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMultitypeBarcodeInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMultitypeInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUINotificationCenterReactorModel;
import com.drabevan.say.ui.contentmodels.SayUINumericInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIProfileMenuReactorModel;
import com.drabevan.say.ui.contentmodels.SayUISetPasswordReactorModel;
import com.drabevan.say.ui.contentmodels.SayUISettingsMenuReactorModel;
import com.drabevan.say.ui.contentmodels.SayUISliderMessageReactorModel;
import com.drabevan.say.ui.contentmodels.SayUISurveyMenuReactorModel;
import com.drabevan.say.ui.contentmodels.SayUITextBoxReactorModel;
import com.drabevan.say.ui.contentmodels.SayUITextInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIVideoInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIVideoPlayerReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIWebViewReactorModel;
import com.drabevan.say.ui.controllers.SayUIAboutViewController;
import com.drabevan.say.ui.controllers.SayUIAudioInputViewController;
import com.drabevan.say.ui.controllers.SayUIBarcodeInputViewController;
import com.drabevan.say.ui.controllers.SayUIChoiceInputViewController;
import com.drabevan.say.ui.controllers.SayUIDateTimeInputViewController;
import com.drabevan.say.ui.controllers.SayUIDetailedInfoMessageViewController;
import com.drabevan.say.ui.controllers.SayUIFeedbackViewController;
import com.drabevan.say.ui.controllers.SayUIForgotPasswordViewController;
import com.drabevan.say.ui.controllers.SayUIFormViewController;
import com.drabevan.say.ui.controllers.SayUIImageInputViewController;
import com.drabevan.say.ui.controllers.SayUIInfoMessageViewController;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.drabevan.say.ui.controllers.SayUILanguageViewController;
import com.drabevan.say.ui.controllers.SayUILoginViewController;
import com.drabevan.say.ui.controllers.SayUIMultipleTextViewController;
import com.drabevan.say.ui.controllers.SayUIMultitypeBarcodeInputViewController;
import com.drabevan.say.ui.controllers.SayUIMultitypeInputViewController;
import com.drabevan.say.ui.controllers.SayUINotificationCenterViewController;
import com.drabevan.say.ui.controllers.SayUIOpenTextAndNumericInputViewController;
import com.drabevan.say.ui.controllers.SayUIProfileMenuViewController;
import com.drabevan.say.ui.controllers.SayUISetPasswordViewController;
import com.drabevan.say.ui.controllers.SayUISettingsMenuViewController;
import com.drabevan.say.ui.controllers.SayUISliderMessageViewController;
import com.drabevan.say.ui.controllers.SayUISurveyMenuViewController;
import com.drabevan.say.ui.controllers.SayUITextBoxViewController;
import com.drabevan.say.ui.controllers.SayUIVideoInputViewController;
import com.drabevan.say.ui.controllers.SayUIVideoPlayerViewController;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.controllers.SayUIWebViewController;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelContactMenuReactorModel;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelFaqItemReactorModel;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelFaqMenuReactorModel;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelHelpMenuReactorModel;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelPollGraphMenuReactorModel;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelProfileMenuReactorModel;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelRewardReactorModel;
import com.drabevan.say.ui.panel.controllers.SayUIPanelContactMenuViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelFaqItemViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelFaqMenuViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelHelpMenuViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelPollGraphMenuViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelProfileMenuViewController;
import com.drabevan.say.ui.panel.controllers.SayUIPanelRewardViewController;
import com.dorvovik.Console;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.Menu;
import com.dorvovik.content.TextBox;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.ui.AndroidUIFactory;
import com.dorvovik.ui.UserInterface;

/**
 * Custom implementation of UIFactory.
 */
public class SayUILibUIFactory extends AndroidUIFactory {
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// Statics
	//////////////////////////////////////////////////////////////////////////////////////////////////
	protected static SayUILibPlugin sayUIPlugin;
	/**
	 * Key of the content object property whose value is matched against the SAYUI_OBJECT_TYPE_*
	 * strings below. Both factory methods read it to tell apart objects that share a numeric type
	 * and have no special objectId.
	 */
	protected static String CONTENT_OBJECT_SAYUI_OBJECT_TYPE = "sayUIObjectType";

	/**
	 * Values expected under the "sayUIObjectType" property; comparisons are exact and
	 * case-sensitive, unlike the objectId checks, which use equalsIgnoreCase.
	 */
	protected static String SAYUI_OBJECT_TYPE_TEXT = "text";
	protected static String SAYUI_OBJECT_TYPE_NUMERIC = "numeric";
	protected static String SAYUI_OBJECT_TYPE_MULTIPLE_TEXT = "multiple_text";
	protected static String SAYUI_OBJECT_TYPE_INFO_MESSAGE = "info_message";
	protected static String SAYUI_OBJECT_TYPE_DETAILED_INFO_MESSAGE = "detailed_info_message";
	protected static String SAYUI_OBJECT_TYPE_MULTIPLE_NUMERIC = "multiple_numeric";
	protected static String SAYUI_OBJECT_TYPE_SLIDER = "slider";
	protected static String SAYUI_OBJECT_TYPE_VIDEO_PLAYER = "video";
	protected static String SAYUI_OBJECT_TYPE_DATE_TIME = "datetime";
	protected static String SAYUI_OBJECT_TYPE_MULTI_QUESTION = "multi_question";
	protected static String SAYUI_OBJECT_TYPE_MULTI_BARCODE_QUESTION = "multi_barcode_question";
	protected static String SAYUI_OBJECT_TYPE_FEEDBACK = "feedback";
	protected static String SAYUI_OBJECT_TYPE_SURVEY_MENU = "survey_menu";
	
	/**
	 * Overwritten on every createUserInterface call with whatever survey instance is current at
	 * that moment, and passed to each controller built in that call.
	 */
	private SurveyController surveyController;

	/**
	 * Constructor.
	 * @param plugin Plugin instance.
	 */
	public SayUILibUIFactory(SayUILibPlugin plugin) {
		super();

		// Static, so every instance and the static factory method share it, and the most recently
		// built factory wins. CreateSayUIViewController dereferences it for logoImage and
		// topBarImage, so calling that method for those cases before any constructor has run
		// throws a NullPointerException.
		sayUIPlugin = plugin;
	}

	/**
	 * Creates a UserInterface for object.
	 */
	@Override
	public UserInterface createUserInterface(DisplayableObject object, ReactorSection re4ctorSection) {
		// Stays null when no branch below matches, for example object type 9 with an unknown
		// objectId and neither a "sayUIObjectType" nor a "faq-item" property. The caller then gets
		// null.
		UserInterface result = null;

		try {
			// The cast assumes the registry returns a LumiCompassLibPlugin for that class key. If
			// it returns null, the next line throws, and the catch block turns that into a null
			// result.
			LumiCompassLibPlugin plugin = (LumiCompassLibPlugin)sayUIPlugin.reactorController.getRegisteredPlugin(LumiCompassLibPlugin.class);
			surveyController = plugin.getSurveyHandler().getCurrentSurveyInstance();

			// Special forms
			if (object.getObjectType() == 9) {
				// ObjectId checks ignore case, so "Login" and "LOGIN" both take this branch. They
				// are tested before the sayUIObjectType property, so a special id wins even when
				// that property is also set.
				if (object.objectId.equalsIgnoreCase("login")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				}
				else if (object.objectId.equalsIgnoreCase("forgot_password")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				}
				else if (object.objectId.equalsIgnoreCase("set_password")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				}
				else if (object.objectId.equalsIgnoreCase("about")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				}
				else if (object.objectId.equalsIgnoreCase("langsettings")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				}
				else if (object.objectId.equalsIgnoreCase("myreward_form")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				}
				else if (object.objectId.equalsIgnoreCase("privacy")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				}
				else if (object.objectId.equalsIgnoreCase("rewards")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				}
				else if (object.objectId.equalsIgnoreCase("notification_center")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				}
				else if (object.getProperty(CONTENT_OBJECT_SAYUI_OBJECT_TYPE) != null) {
					// Read a second time after the null check above; the string comparisons below
					// put the constant first, so they would also cope with a null value.
					String sayUIObjectType = object.getProperty(CONTENT_OBJECT_SAYUI_OBJECT_TYPE);

					// This test stands outside the else-if chain that follows. Because one string
					// can equal only one constant, at most one of the two branches fires. A value
					// matching none of them, such as "text", leaves result null.
					if (SAYUI_OBJECT_TYPE_INFO_MESSAGE.equals(sayUIObjectType)) {
						result = new SayUIRe4ctorViewController(surveyController);
						result.create(object, re4ctorSection, null);
					}

					if (SAYUI_OBJECT_TYPE_DETAILED_INFO_MESSAGE.equals(sayUIObjectType)) {
						result = new SayUIRe4ctorViewController(surveyController);
						result.create(object, re4ctorSection, null);
					}
					else if (SAYUI_OBJECT_TYPE_NUMERIC.equals(sayUIObjectType)) {
						result = new SayUIRe4ctorViewController(surveyController);
						result.create(object, re4ctorSection, null);
					}
					else if (SAYUI_OBJECT_TYPE_MULTIPLE_TEXT.equals(sayUIObjectType)) {
						result = new SayUIRe4ctorViewController(surveyController);
						result.create(object, re4ctorSection, null);
					}
					else if (SAYUI_OBJECT_TYPE_SLIDER.equals(sayUIObjectType)) {
						result = new SayUIRe4ctorViewController(surveyController);
						result.create(object, re4ctorSection, null);
					}
					else if (SAYUI_OBJECT_TYPE_DATE_TIME.equals(sayUIObjectType)) {
						result = new SayUIRe4ctorViewController(surveyController);
						result.create(object, re4ctorSection, null);
					}
					else if (SAYUI_OBJECT_TYPE_MULTI_QUESTION.equals(sayUIObjectType)) {
						result = new SayUIRe4ctorViewController(surveyController);
						result.create(object, re4ctorSection, null);
					}
					else if (SAYUI_OBJECT_TYPE_FEEDBACK.equals(sayUIObjectType)) {
						result = new SayUIRe4ctorViewController(surveyController);
						result.create(object, re4ctorSection, null);
					}

				}
				else if (object.getProperty("faq-item") != null) {
					// Only reached when the object has none of the special ids and no
					// "sayUIObjectType" property; any non-null "faq-item" value qualifies.
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				}
			}

			// Text input
			if (object.getObjectType() == 5 || object.getObjectType() == 7) {
				// These type checks are separate if statements, not else-ifs. Each type value can
				// match only one of them, so result is assigned at most once per call.
				result = new SayUIRe4ctorViewController(surveyController);
				result.create(object, re4ctorSection, null);
			}

			// Special menus
			if (object.getObjectType() == 1) {
				if (object.objectId.equalsIgnoreCase("survey_list")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				} else if (object.objectId.equalsIgnoreCase("settings_menu")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				} else if (object.objectId.equalsIgnoreCase("myprofile")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				} else if (object.objectId.equalsIgnoreCase("profile")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				} else if (object.objectId.equalsIgnoreCase("help")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				} else if (object.objectId.equalsIgnoreCase("faq_menu")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				} else if (object.objectId.equalsIgnoreCase("support")) {
					result = new SayUIRe4ctorViewController(surveyController);
					result.create(object, re4ctorSection, null);
				} else if (object.getProperty(CONTENT_OBJECT_SAYUI_OBJECT_TYPE) != null) {
					String sayUIObjectType = object.getProperty(CONTENT_OBJECT_SAYUI_OBJECT_TYPE);

					if (SAYUI_OBJECT_TYPE_SURVEY_MENU.equals(sayUIObjectType)) {
						result = new SayUIRe4ctorViewController(surveyController);
						result.create(object, re4ctorSection, null);
					}
				}
			}

			// Choice input
			if (object.getObjectType() == 6 || object.getObjectType() == 24) {
				result = new SayUIRe4ctorViewController(surveyController);
				result.create(object, re4ctorSection, null);
			}

			// Image and barcode input
			if (object.getObjectType() == 15 || object.getObjectType() == 39) {
				result = new SayUIRe4ctorViewController(surveyController);
				result.create(object, re4ctorSection, null);
			}

			// Audio input
			if (object.getObjectType() == 19) {
				result = new SayUIRe4ctorViewController(surveyController);
				result.create(object, re4ctorSection, null);
			}

			// Video input
			if (object.getObjectType() == 16) {
				result = new SayUIRe4ctorViewController(surveyController);
				result.create(object, re4ctorSection, null);
			}

			// Video player
			if (object.getObjectType() == 18) {
				result = new SayUIRe4ctorViewController(surveyController);
				result.create(object, re4ctorSection, null);
			}

			// Text box
			if (object.getObjectType() == 2) {
				result = new SayUIRe4ctorViewController(surveyController);
				result.create(object, re4ctorSection, null);
			}

			// Poll graph
			if (object.getObjectType() == 28) {
				result = new SayUIRe4ctorViewController(surveyController);
				result.create(object, re4ctorSection, null);
			}

		} catch (Throwable t) {
			// Every Throwable is caught here, including failures inside the plugin lookup or
			// inside create, so a failing object yields null rather than an exception at the
			// caller.
			Console.println("Could not create UI ", t);
			return null;
		}

		// Non-null only when exactly the kinds of object that CreateSayUIViewController has a case
		// for were matched above.
		return result;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// Static
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Create view instance.
	 * @param contentObject Controls what type of ViewController is created.
	 * @param re4ctorSection Section the content object belongs to.
	 * @param activity Context for the created view.
	 * @param srvController Current survey controller.
	 * @return The created view controller, or null if the object is not supported.
	 */
	public static SayUIViewController CreateSayUIViewController(ContentObject contentObject, ReactorSection re4ctorSection, Context activity, SurveyController srvController) {
		// Each case returns directly, except where a comment notes a break or a fall-through.
		// Unsupported combinations end at the null return after the switch. Casts to Menu or Form
		// inside the cases throw ClassCastException if the content object is not of that class,
		// and nothing here catches it.
		switch (contentObject.getObjectType()) {
			case 1: {
				//Special SayUI-Menu
				if (contentObject.objectId.equalsIgnoreCase("survey_list")) {
					// A value of -1 means the property is absent. For example, with no
					// "surveylist_columns" the controller receives -1, while
					// "surveylist_columns"=2 passes 2 through.
					int fixedColumns = contentObject.getPropertyInt("surveylist_columns", -1);
					// The top menu model is built from the section's "app_menu" object, not from
					// the content object being shown. The landing page model below wraps the
					// content object itself.
					Menu menu = (Menu)re4ctorSection.getObject("app_menu");
					SayUIMenuReactorModel menuRm = new SayUIMenuReactorModel(re4ctorSection, menu);
					SayUILandingPageModel landingRm = new SayUILandingPageModel(re4ctorSection, (Menu)contentObject);

					// Property to use fixed columns or dynamic columns
					return new SayUILandingPageViewController(activity, landingRm, menuRm, fixedColumns, sayUIPlugin.topBarImage);
				}
				else if (contentObject.objectId.equalsIgnoreCase("settings_menu")) {
					SayUISettingsMenuReactorModel settingsRM = new SayUISettingsMenuReactorModel(re4ctorSection, (Menu)contentObject);
					return new SayUISettingsMenuViewController(activity, settingsRM);
				}
				else if (contentObject.objectId.equalsIgnoreCase("myprofile")) {
					SayUIPanelProfileMenuReactorModel profileRm = new SayUIPanelProfileMenuReactorModel((Menu)contentObject, re4ctorSection);
					return new SayUIPanelProfileMenuViewController(activity, profileRm);
				}
				else if (contentObject.objectId.equalsIgnoreCase("profile")) {
					SayUIProfileMenuReactorModel profileRm = new SayUIProfileMenuReactorModel((Menu)contentObject, re4ctorSection);
					return new SayUIProfileMenuViewController(activity, profileRm);
				}
				else if (contentObject.objectId.equalsIgnoreCase("help")) {
					SayUIPanelHelpMenuReactorModel helpRm = new SayUIPanelHelpMenuReactorModel(re4ctorSection, (Menu)contentObject);
					return new SayUIPanelHelpMenuViewController(activity, helpRm);
				}
				else if (contentObject.objectId.equalsIgnoreCase("faq_menu")) {
					SayUIPanelFaqMenuReactorModel faqRm = new SayUIPanelFaqMenuReactorModel(re4ctorSection, (Menu)contentObject);
					return new SayUIPanelFaqMenuViewController(activity, faqRm);
				}
				else if (contentObject.objectId.equalsIgnoreCase("support")) {
					SayUIPanelContactMenuReactorModel supportRm = new SayUIPanelContactMenuReactorModel(re4ctorSection, (Menu)contentObject);
					return new SayUIPanelContactMenuViewController(activity, supportRm);
				}
				else if (contentObject.getProperty(CONTENT_OBJECT_SAYUI_OBJECT_TYPE) != null) {
					String sayUIObjectType = contentObject.getProperty(CONTENT_OBJECT_SAYUI_OBJECT_TYPE);

					if (SAYUI_OBJECT_TYPE_SURVEY_MENU.equals(sayUIObjectType)) {
						// The content object is passed twice, once as content and once cast to
						// Menu, along with a fixed true flag.
						SayUISurveyMenuReactorModel surveyRm = new SayUISurveyMenuReactorModel(contentObject, re4ctorSection, (Menu) contentObject, srvController, true);
						return new SayUISurveyMenuViewController(activity, surveyRm);
					}
				}

				// Reached when a type 1 object matches no id and no supported property value; the
				// method then returns null.
				break;
			}
			case 9: {
				//Special SayUI-Form
				if (contentObject.objectId.equalsIgnoreCase("login")) {
					// These form models are built with no-argument constructors and then receive
					// their content object and section through public fields. Both fields are set
					// before the controller is created.
					SayUILoginReactorModel loginRm = new SayUILoginReactorModel();
					loginRm.contentObject = contentObject;
					loginRm.re4ctorSection = re4ctorSection;

					return new SayUILoginViewController(activity, loginRm, sayUIPlugin.logoImage);
				}
				else if (contentObject.objectId.equalsIgnoreCase("forgot_password")) {
					SayUIForgotPasswordReactorModel forgotPassRm = new SayUIForgotPasswordReactorModel();
					forgotPassRm.contentObject = contentObject;
					forgotPassRm.re4ctorSection = re4ctorSection;

					return new SayUIForgotPasswordViewController(activity, forgotPassRm, sayUIPlugin.logoImage);
				}
				else if (contentObject.objectId.equalsIgnoreCase("set_password")) {
					SayUISetPasswordReactorModel setPassRm = new SayUISetPasswordReactorModel();
					setPassRm.contentObject = contentObject;
					setPassRm.re4ctorSection = re4ctorSection;
					// The user name comes from a separate object in the section. If
					// "set_pass_user_id_textbox" is missing or is not a TextBox, instanceof is
					// false and username stays null. Otherwise it takes that text box's
					// "set_pass_user_id_property" value, which may also be null.
					ContentObject co = re4ctorSection.getObject("set_pass_user_id_textbox");
					String username = null;
					if (co instanceof TextBox) {
						username = ((TextBox) co).getProperty("set_pass_user_id_property");
					}

					return new SayUISetPasswordViewController(activity, setPassRm, sayUIPlugin.logoImage, username);
				}
				else if (contentObject.objectId.equalsIgnoreCase("about")) {
					SayUIAboutReactorModel infoRm = new SayUIAboutReactorModel((Form)contentObject);
					infoRm.contentObject = contentObject;
					infoRm.re4ctorSection = re4ctorSection;

					return new SayUIAboutViewController(activity, infoRm, sayUIPlugin.logoImage);
				}
				else if (contentObject.objectId.equalsIgnoreCase("langsettings")) {
					// The section goes through the constructor here, so only contentObject is set
					// afterwards. The reward and privacy branches follow the same pattern.
					SayUILanguageReactorModel langRm = new SayUILanguageReactorModel((Form)contentObject, re4ctorSection);
					langRm.contentObject = contentObject;

					return new SayUILanguageViewController(activity, langRm);
				}
				else if (contentObject.objectId.equalsIgnoreCase("myreward_form")) {
					SayUIPanelRewardReactorModel rewardRm = new SayUIPanelRewardReactorModel((Form)contentObject, re4ctorSection);
					rewardRm.contentObject = contentObject;

					return new SayUIPanelRewardViewController(activity, rewardRm);
				}
				else if (contentObject.objectId.equalsIgnoreCase("rewards")) {
					// Type 9 "rewards" reuses the web view pair that type 2 uses for URL content.
					SayUIWebViewReactorModel webViewerRm = new SayUIWebViewReactorModel(contentObject, re4ctorSection, srvController);

					return new SayUIWebViewController(activity, webViewerRm);
				}
				else if (contentObject.objectId.equalsIgnoreCase("privacy")) {
					SayUIFormReactorModel formRm = new SayUIFormReactorModel((Form)contentObject, re4ctorSection);
					formRm.contentObject = contentObject;

					return new SayUIFormViewController(activity, formRm);
				}
				else if (contentObject.objectId.equalsIgnoreCase("notification_center")) {
					SayUINotificationCenterReactorModel noticeRm = new SayUINotificationCenterReactorModel((Form)contentObject, re4ctorSection);

					return new SayUINotificationCenterViewController(activity, noticeRm);
				}
				else if (contentObject.getProperty(CONTENT_OBJECT_SAYUI_OBJECT_TYPE) != null) {
					String sayUIObjectType = contentObject.getProperty(CONTENT_OBJECT_SAYUI_OBJECT_TYPE);

					// The receiver is the property value, which the enclosing check has shown to
					// be non-null, so these calls cannot hit a null receiver.
					if (sayUIObjectType.equals(SAYUI_OBJECT_TYPE_INFO_MESSAGE)) {
						SayUIInfoMessageReactorModel infoMessageRm = new SayUIInfoMessageReactorModel(srvController, (Form)contentObject, re4ctorSection);

						return new SayUIInfoMessageViewController(activity, infoMessageRm);
					}
					else if (sayUIObjectType.equals(SAYUI_OBJECT_TYPE_DETAILED_INFO_MESSAGE)) {
						SayUIDetailedInfoMessageReactorModel infoMessageRm = new SayUIDetailedInfoMessageReactorModel(srvController, (Form)contentObject, re4ctorSection);

						return new SayUIDetailedInfoMessageViewController(activity, infoMessageRm);
					}
					else if (SAYUI_OBJECT_TYPE_NUMERIC.equals(sayUIObjectType)) {
						SayUINumericInputReactorModel inputRm = new SayUINumericInputReactorModel(contentObject, re4ctorSection, srvController);

						return new SayUIOpenTextAndNumericInputViewController(activity, inputRm);
					}
					else if (SAYUI_OBJECT_TYPE_MULTIPLE_TEXT.equals(sayUIObjectType)) {
						// A "type" sub-property chooses between the numeric and text variants of
						// the multiple-entry screen. Both variants feed the same
						// SayUIMultipleTextViewController.
						String type = contentObject.getProperty("type");

						SayUIMultipleTextReactorModel inputMultipleTextRm;
						// Only the exact value "multiple_numeric" selects the numeric model. A
						// missing "type" or any other value, such as "text", falls to the plain
						// text model.
						if (type != null && type.equals(SayUILibUIFactory.SAYUI_OBJECT_TYPE_MULTIPLE_NUMERIC)) {
							// numeric
							inputMultipleTextRm = new SayUIMultipleNumericReactorModel(contentObject, re4ctorSection, srvController);
						} else {
							// text
							inputMultipleTextRm = new SayUIMultipleTextReactorModel();
							// The text variant gets its survey controller, content object and
							// section through fields, while the numeric variant receives them in
							// its constructor.
							inputMultipleTextRm.srvController = srvController;
							inputMultipleTextRm.contentObject = contentObject;
							inputMultipleTextRm.re4ctorSection = re4ctorSection;
						}

						return new SayUIMultipleTextViewController(activity, inputMultipleTextRm);
					}
					else if (SAYUI_OBJECT_TYPE_SLIDER.equals(sayUIObjectType)) {
						SayUISliderMessageReactorModel sliderMessageRm = new SayUISliderMessageReactorModel(contentObject, re4ctorSection, srvController);

						return new SayUISliderMessageViewController(activity, sliderMessageRm);
					}
					else if (SAYUI_OBJECT_TYPE_DATE_TIME.equals(sayUIObjectType)) {
						SayUIDateTimeInputReactorModel dateTimeRm = new SayUIDateTimeInputReactorModel(contentObject, re4ctorSection, srvController);

						return new SayUIDateTimeInputViewController(activity, dateTimeRm);
					}
					else if (SAYUI_OBJECT_TYPE_MULTI_QUESTION.equals(sayUIObjectType)) {
						SayUIMultitypeInputReactorModel multiInputRm = new SayUIMultitypeInputReactorModel(contentObject, re4ctorSection, srvController);

						return new SayUIMultitypeInputViewController(activity, multiInputRm);
					}
					else if (SAYUI_OBJECT_TYPE_FEEDBACK.equals(sayUIObjectType)) {
						SayUIFeedbackReactorModel feedbackRm = new SayUIFeedbackReactorModel(contentObject, re4ctorSection, srvController);

						return new SayUIFeedbackViewController(activity, feedbackRm);
					}
				}
				else if (contentObject.getProperty("faq-item") != null) {
					SayUIPanelFaqItemReactorModel faqItemRm = new SayUIPanelFaqItemReactorModel((Form)contentObject, re4ctorSection);

					return new SayUIPanelFaqItemViewController(activity, faqItemRm);
				}

				// A type 9 object that reaches here matched no id, an unrecognised
				// "sayUIObjectType" value (for example "text"), or neither property; the method
				// then returns null.
				break;
			}
			case 2:
				// An absent URL property defaults to an empty string, so length 0 selects the
				// plain text box. Any non-empty "content-web-url" selects the web view.
				if (contentObject.getPropertyString("content-web-url", "").length() > 0) {
					// Web content from a URL
					SayUIWebViewReactorModel webViewerRm = new SayUIWebViewReactorModel(contentObject, re4ctorSection, srvController);

					return new SayUIWebViewController(activity, webViewerRm);
				}
				else {
					// Plain text box content
					SayUITextBoxReactorModel textBoxRm = new SayUITextBoxReactorModel(contentObject, re4ctorSection);

					return new SayUITextBoxViewController(activity, textBoxRm);
				}
			case 5:
			case 7: {
				// Types 5 and 7 share one text input model and the open text controller. The
				// numeric sayUIObjectType branch of type 9 uses that same controller with a
				// numeric model.
				SayUITextInputReactorModel inputRm = new SayUITextInputReactorModel();
				inputRm.srvController = srvController;
				inputRm.contentObject = contentObject;
				inputRm.re4ctorSection = re4ctorSection;

				return new SayUIOpenTextAndNumericInputViewController(activity, inputRm);
			}
			case 6:
				// Single choice
				SayUIChoiceInputReactorModel choiceInputRm = new SayUIChoiceInputReactorModel(contentObject, re4ctorSection, srvController, false);

				// Types 6 and 24 build the same model class and controller, differing only in the
				// final boolean passed to the model: false here, true for type 24.
				return new SayUIChoiceInputViewController(activity, choiceInputRm);
			case 24:
				// Multiple choice
				SayUIChoiceInputReactorModel multiInputRm = new SayUIChoiceInputReactorModel(contentObject, re4ctorSection, srvController, true);

				return new SayUIChoiceInputViewController(activity, multiInputRm);
			case 39:
				// Barcode input

				if (contentObject.getProperty(CONTENT_OBJECT_SAYUI_OBJECT_TYPE) == null) {
					SayUIBarcodeInputReactorModel barcodeInputRm = new SayUIBarcodeInputReactorModel(contentObject, re4ctorSection, srvController);

					return new SayUIBarcodeInputViewController(activity, barcodeInputRm);
				}
				else {
					// Reached only when the property is present. If its value is
					// "multi_barcode_question", a multitype barcode screen is returned. Any other
					// value drops out of this if and falls through into case 19.
					String sayUIObjectType = contentObject.getProperty(CONTENT_OBJECT_SAYUI_OBJECT_TYPE);

					if (SAYUI_OBJECT_TYPE_MULTI_BARCODE_QUESTION.equals(sayUIObjectType)) {
						SayUIMultitypeBarcodeInputReactorModel multiBarcodeInputRm = new SayUIMultitypeBarcodeInputReactorModel(contentObject, re4ctorSection, srvController);

						return new SayUIMultitypeBarcodeInputViewController(activity, multiBarcodeInputRm);
					}
				}

				// Fallback to audio input.
			case 19:
				// Shared by type 19 and by type 39 objects whose "sayUIObjectType" is set to a
				// value other than "multi_barcode_question". For example, type 39 with "slider"
				// ends up here and gets an audio input controller.
				SayUIAudioInputReactorModel audioInputRm = new SayUIAudioInputReactorModel(contentObject, re4ctorSection, srvController);

				return new SayUIAudioInputViewController(activity, audioInputRm);
			case 15:
				SayUIImageInputReactorModel imageInputRm = new SayUIImageInputReactorModel(contentObject, re4ctorSection, srvController);

				return new SayUIImageInputViewController(activity, imageInputRm);
			case 16:
				SayUIVideoInputReactorModel videoInputRm = new SayUIVideoInputReactorModel(contentObject, re4ctorSection, srvController);

				return new SayUIVideoInputViewController(activity, videoInputRm);
			case 18:
				SayUIVideoPlayerReactorModel videoPlayerRm = new SayUIVideoPlayerReactorModel(contentObject, re4ctorSection, srvController);

				return new SayUIVideoPlayerViewController(activity, videoPlayerRm);
			case 28:
				SayUIPanelPollGraphMenuReactorModel pollGraphRm = new SayUIPanelPollGraphMenuReactorModel(contentObject, re4ctorSection, srvController);

				return new SayUIPanelPollGraphMenuViewController(activity, pollGraphRm);
			// Any type with no case above, for example 3, leaves the switch and the method returns
			// null.
			default:
				break;
		}

		// No matching view controller.
		return null;
	}
}
