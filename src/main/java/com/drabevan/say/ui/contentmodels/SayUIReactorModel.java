/*
 * Implements SayUIInterface on top of a ReactorSection, the ContentObject being shown and a
 * SurveyController, which callers assign to the public fields before any method runs. Colors,
 * images and texts come from SayUIThemeReactorModel, and style values merge the section's styles
 * with the object's own style. Markup from content and action-button JSON passes through
 * removeHtml, which keeps only a small set of tags, before the section compiles it. Activity
 * launches are keyed by request code in a map, so a later result reaches the listener that asked
 * for it exactly once. The class also works out which commands lead to a given target and shows
 * the pause/stop survey menu.
 */
package com.drabevan.say.ui.contentmodels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.SayUIRe4ctorViewController;
import com.drabevan.say.ui.interfaces.SayUIActivityResultListener;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUIActionButton;
import com.dorvovik.ActivityResultListener;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.Script;
import com.dorvovik.content.CompositeTarget;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.ui.controller.Re4ctorViewController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class SayUIReactorModel implements SayUIInterface {
    // Surveylist attributes
    public static final String ATTRIBUTE_SECTION_HIGH_PRIORITY_TXT = "sayui-section-high-prio-txt";
    public static final String ATTRIBUTE_SECTION_NEW_ACTIVITY_TXT = "sayui-section-new-activity-txt";
    public static final String ATTRIBUTE_SECTION_IN_PROGRESS_TXT = "sayui-section-in-progress-txt";
    public static final String ATTRIBUTE_SECTION_MY_PROJECTS_TXT ="sayui-section-my-projects-txt";
    public static final String ATTRIBUTE_SECTION_FOLDERS_TXT = "sayui-section-folders-txt";
    public static final String ATTRIBUTE_SURVEY_LIST_UPLOAD_PENDING = "sayui-surveylist-upload-pending";
    public static final String ATTRIBUTE_SURVEY_LIST_DOWNLOADING = "sayui-surveylist-downloading";
    public static final String ATTRIBUTE_SURVEY_LIST_UPLOADING = "sayui-surveylist-uploading";
    public static final String ATTRIBUTE_NO_INTERNET_CONNECTION_TXT = "sayui-no-internet-connection-txt";
    public static final String ATTRIBUTE_NO_ACTIVITIES_TXT = "sayui-no-activities-txt";
    public static final String ATTRIBUTE_UPLOAD_PENDING_TXT = "sayui-upload-pending-txt";
    public static final String ATTRIBUTE_BELRITRA_DISABLED_TXT = "sayui-belritra-txt-disabled";
    public static final String ATTRIBUTE_ARCHIVED_TXT = "sayui-archived-txt";
    public static final String ATTRIBUTE_SECTION_REMINDER_TO_TAKE_SURVEY_TXT = "sayui-section-reminder-survey-txt";
    public static final String ATTRIBUTE_MUST_MEET_TOTAL_TEXT = "sayui-must-meet-total-txt";
    // Toolbar attributes
    public static final String ATTRIBUTE_MUST_WATCH_VIDEO = "sayui-toolbar-validate-must-watch-video-txt";
    public static final String ATTRIBUTE_OUTSIDE_TXT = "sayui-toolbar-outside-txt";
    public static final String ATTRIBUTE_INSIDE_TXT = "sayui-toolbar-inside-txt";
    public static final String ATTRIBUTE_TIME_TXT = "sayui-toolbar-time-txt";
    public static final String ATTRIBUTE_DATE_TIME_TXT = "sayui-toolbar-date-time-txt";
    public static final String ATTRIBUTE_DATE_TXT = "sayui-toolbar-date-txt";
    public static final String ATTRIBUTE_INVALID_DATETIME_TXT = "sayui-toolbar-validate-datetime-txt";
    public static final String ATTRIBUTE_CURRENT_REMAINING = "sayui-toolbar-validate-current-remaining";
    public static final String ATTRIBUTE_FILL_IN_ALL_FIELDS_TEXT = "sayui-toolbar-fill-in-all-fields-txt";
    public static final String ATTRIBUTE_RANKING_MIN_SELECT_TEXT = "sayui-ranking-validate-min";
    public static final String ATTRIBUTE_RANKING_MAX_SELECT_TEXT = "sayui-ranking-validate-max";
    public static final String ATTRIBUTE_RANKING_MIN_AND_MAX_SELECT_TEXT = "sayui-ranking-validate-min-max";
    public static final String ATTRIBUTE_SAYUI_TOOLBAR_VALIDATE_SCROLL_DOWN = "sayui-toolbar-validate-scroll-down";
    public static final String ATTRIBUTE_MAX_SELECT_TEXT = "sayui-toolbar-validate-max";
    public static final String ATTRIBUTE_MIN_SELECT_TEXT = "sayui-toolbar-validate-min";
    public static final String ATTRIBUTE_MIN_AND_MAX_SELECT_TEXT = "sayui-toolbar-validate-min-max";
    public static final String ATTRIBUTE_HIDE_ON_LOOKUP_INFO_TEXT = "hideonlookup-text";
    public static final String ATTRIBUTE_NO_LOOKUP_FOUND_TEXT = "no-lookup-found-text";
    public static final String ATTRIBUTE_SUBTITLE_TEXT = "subtitle-text";
    public static final String ATTRIBUTE_SUBTITLE_SELECT_TXT = "subtitle-text";
    public static final String ATTRIBUTE_SHOW_MORE_OPTIONS_BELOW = "sayui-show-more-options-below-enabled";
    /**
     * openSurveyOptionsMenu uses this style key for the label of the menu's dismiss button,
     * falling back to "Cancel".
     */
    public static final String ATTRIBUTE_COMMAND_CLOSE_TEXT = "cmd-close-txt";
    public static final String ATTRIBUTE_COMMAND_OK_TEXT = "cmd-ok-txt";
    public static final String ATTRIBUTE_TOOLBAR_VALIDATE_CHARACTER_MIN_MAX = "sayui-toolbar-validate-character-min-max";
    public static final String ATTRIBUTE_TOOLBAR_VALIDATE_CHARACTER_MAX = "sayui-toolbar-validate-character-max";
    public static final String ATTRIBUTE_TOOLBAR_VALIDATE_CHARACTER_MIN = "sayui-toolbar-validate-character-min";
    public static final String ATTRIBUTE_PROFILE_USERNAME_TXT = "sayui-profile-username-txt";
    public static final String ATTRIBUTE_PROFILE_GROUPS_TXT = "sayui-profile-groups-txt";
    public static final String ATTRIBUTE_PROFILE_PHONE_NR_TXT = "sayui-profile-phonenr-txt";
    public static final String ATTRIBUTE_PROFILE_EMAIL_TXT = "sayui-profile-email-txt";
    public static final String ATTRIBUTE_PROFILE_APP_LANGUAGE_TXT = "sayui-profile-applanguage-txt";
    public static final String ATTRIBUTE_PROFILE_SMS_LANGUAGE_TXT = "sayui-profile-smslanguage-txt";
    public static final String ATTRIBUTE_PROFILE_APP_VERSION_TXT = "sayui-profile-appversion-txt";
    public static final String ATTRIBUTE_PROFILE_DEVICE_OS_NAME_TXT = "sayui-profile-deviceosname-txt";
    public static final String ATTRIBUTE_PROFILE_DEVICE_OS_VERSION_TXT = "sayui-profile-deviceosversion-txt";
    public static final String ATTRIBUTE_PROFILE_BROWSER_NAME_TXT = "sayui-profile-browsername-txt";
    public static final String ATTRIBUTE_PROFILE_BROWSER_VERSION_TXT = "sayui-profile-browserversion-txt";
    public static final String ATTRIBUTE_PROFILE_DEVICE_TYPE_TXT = "sayui-profile-devicetype-txt";
    public static final String ATTRIBUTE_PROFILE_LASTENTRY_TXT = "sayui-profile-lastentry-txt";
    public static final String ATTRIBUTE_NUM_INPUT_NO_MAX_TEXT = "sayui-toolbar-numinput-no-max-txt";
    public static final String ATTRIBUTE_NUM_INPUT_NO_MIN_TEXT = "sayui-toolbar-numinput-no-min-txt";
    public static final String ATTRIBUTE_NUM_INPUT_NO_MIN_MAX_TEXT = "sayui-toolbar-numinput-no-min-max-txt";
    public static final String ATTRIBUTE_SEARCH_BAR_HINT_TXT = "search-bar-hint-txt";
    public static final String ATTRIBUTE_SEARCH_BAR_CANCEL_BUTTON_TXT = "search-bar-cancel-button-txt";
    public static final String ATTRIBUTE_VALIDATE_SLIDER = "sayui-toolbar-validate-slider";
    // Toolbar items attributes
    public static final String ATTRIBUTE_TOOLBAR_ADD_AUDIO_TXT = "sayui-toolbar-validate-add-audio";
    public static final String ATTRIBUTE_TEXT_INPUT_PHONE_NUMBER_INVALID = "sayui-toolbar-validate-valid-phonenumber";
    public static final String ATTRIBUTE_TEXT_INPUT_EMAIL_ADDRESS_INVALID = "sayui-toolbar-validate-valid-email";
    public static final String ATTRIBUTE_TOOLBAR_ADD_IMAGE_TXT ="sayui-toolbar-validate-add-image";
    public static final String ATTRIBUTE_TOOLBAR_ADD_VIDEO_TXT = "sayui-toolbar-validate-add-video";
    public static final String ATTRIBUTE_TOOLBAR_ADD_IMAGE_MIN_TXT ="sayui-toolbar-validate-add-image-min";
    public static final String ATTRIBUTE_TOOLBAR_ADD_IMAGE_MAX_TXT ="sayui-toolbar-validate-add-image-max";
    public static final String ATTRIBUTE_TOOLBAR_ADD_IMAGE_MIN_MAX_TXT ="sayui-toolbar-validate-add-image-min-max";
    public static final String ATTRIBUTE_NUM_INPUT_INVALID_NUMBER_TEXT = "sayui-toolbar-numinput-invalidnum-txt";
    public static final String ATTRIBUTE_TOOLBAR_VALIDATE_RATING = "sayui-toolbar-validate-rating";
    public static final String ATTRIBUTE_IMAGE_INPUT_TAP_TO_CHANGE_TXT = "image-input-tap-to-change-txt";
    // Setup toolbar
    public static final String ATTRIBUTE_TOOLBAR_SKIP = "sayui-toolbar-skip";
    /**
     * getToolbarText reads these three keys and falls back to the uppercase label itself, so a
     * theme without them still shows "SKIP", "NEXT" or "DONE".
     */
    public static final String ATTRIBUTE_TOOLBAR_NEXT = "sayui-toolbar-next";
    public static final String ATTRIBUTE_TOOLBAR_DONE = "sayui-toolbar-done";
    // Capture image
    public static final String ATTRIBUTE_IMAGE_RETAKE = "sayui-image-retake";
    public static final String ATTRIBUTE_IMAGE_INPUT_LIBRARY_ONLY_TXT = "sayui-image-input-library-only-txt";
    public static final String ATTRIBUTE_IMAGE_INPUT_CAMERA_ONLY_TXT = "sayui-image-input-camera-only-txt";
    public static final String ATTRIBUTE_IMAGE_INPUT_LIBRARY_ONLY_WITH_MAX_TXT = "sayui-image-input-library-only-with-max-txt";
    public static final String ATTRIBUTE_IMAGE_INPUT_COMPRESSION_RATIO = "image-compression-ratio";
    public static final String ATTRIBUTE_IMAGE_INPUT_LIBRARY_LABEL ="sayui-image-input-library-label";
    public static final String ATTRIBUTE_IMAGE_INPUT_CAMERA_LABEL = "sayui-image-input-camera-label";
    public static final String ATTRIBUTE_IMAGE_INPUT_CAMERA_ONLY_WITH_MAX_TXT= "sayui-image-input-camera-only-with-max-txt";
    public static final String ATTRIBUTE_IMAGE_INPUT_TAKE_PHOTO_TXT ="sayui-image-input-take-photo-txt";
    public static final String ATTRIBUTE_IMAGE_INPUT_TAKE_PHOTO_WITH_MAX_TXT = "sayui-image-input-take-photo-with-max-txt";
    // Video and audio
    public static final String ATTRIBUTE_VIDEO_PLAY_LABEL = "video-play-label";
    public static final String ATTRIBUTE_VIDEO_INPUT_STOP_BUTTON_ICON = "video-input-stop-button-icon";
    public static final String ATTRIBUTE_VIDEO_INPUT_RECORD_BUTTON_ICON = "video-input-record-button-icon";
    public static final String ATTRIBUTE_VIDEO_INPUT_SWITCH_BUTTON_ICON = "video-input-switch-button-icon";
    public static final String ATTRIBUTE_VIDEO_INPUT_RECORD_VIDEO_IMAGE = "video-input-record-video-img";
    public static final String ATTRIBUTE_VIDEO_INPUT_CAMERA_LABEL = "video-input-camera-label";
    public static final String ATTRIBUTE_VIDEO_INPUT_RECORDING_FINISHED_TXT = "video-input-recording-finished-txt";
    public static final String ATTRIBUTE_VIDEO_INPUT_TAP_TO_CHANGE_TXT = "video-input-tap-to-change-txt";
    public static final String ATTRIBUTE_VIDEO_INPUT_USE_COUNT_DOWN_TIMER = "video-input-use-count-down-timer";
    public static final String ATTRIBUTE_VIDEO_INPUT_CAPTURE_TXT = "sayui-video-input-capture-txt";
    public static final String ATTRIBUTE_VIDEO_RETAKE = "sayui-video-retake";
    public static final String ATTRIBUTE_MAX_VIDEO_DURATION_TXT = "sayui-max-video-duration-txt";
    public static final String ATTRIBUTE_AUDIO_PLAY_LABEL = "audio-play-label";
    public static final String ATTRIBUTE_AUDIO_INPUT_LABEL = "audio-input-label";
    public static final String ATTRIBUTE_MAX_AUDIO_DURATION_TXT = "sayui-max-audio-duration-txt";
    public static final String ATTRIBUTE_AUDIO_RECORDING_LABEL = "sayui-audio-recording-txt";
    public static final String ATTRIBUTE_AUDIO_STOP_RECORDING = "sayui-audio-stop-recording-txt";
    public static final String ATTRIBUTE_AUDIO_RETAKE ="sayui-audio-recorded-txt";
    public static final String ATTRIBUTE_AUDIO_INPUT_CAPTURE_TXT = "sayui-audio-input-capture-txt";
    // Barcode
    public static final String ATTRIBUTE_BARCODE_RESCAN = "sayui-barcode-rescan";

    public static final String ATTRIBUTE_CHOICE_INPUT_ANSWER_COMMAND = "choice-answer-cmd";

    /**
     * Tag names that removeHtml copies into its output; the comparison is exact, so "<B>" is
     * dropped while "<b>" is kept. The list is static and shared by every instance.
     */
    public static List<String> htmlTagsToKeep = Arrays.asList("b", "i", "font");
    /**
     * Per-tag attribute whitelist for removeHtml. A kept tag with no entry here loses all its
     * attributes; "font" keeps only "color", so a size or face attribute is removed.
     */
    public static HashMap<String, List<String>> htmlTagAttributesToKeep = new HashMap<String, List<String>>();
    static {
        htmlTagAttributesToKeep.put("font", Arrays.asList("color"));
    }

    /**
     * Must be set before any style, text, drawable or target lookup; those methods dereference it
     * without a null check.
     */
    public ReactorSection re4ctorSection;
    /**
     * The style methods cast this to DisplayableObject, and findTargetFromId casts it to Form, so
     * it must be of those types when they are called. getActionButton alone tolerates null.
     */
    public ContentObject contentObject;
    /**
     * Only read by getSurveyInstance, which hands it out when it is also a SurveyInstance.
     */
    public SurveyController srvController;

    // ActivityResultListeners
    private HashMap<Integer,SayUIActivityResultListener> resultListeners = new HashMap<>();


    @Override
    public int getColorForIdentifier(String identifier) {
        // Colors, images and texts are resolved by SayUIThemeReactorModel from the section (and,
        // for text, the content object), so the theme logic lives in one place.
        return SayUIThemeReactorModel.getColorFromId(identifier, re4ctorSection);
    }

    @Override
    public Drawable getResourceImageFromId(String identifier) {
        return SayUIThemeReactorModel.getResourceImageFromId(identifier, re4ctorSection);
    }

    @Override
    public String getTextForIdentifier(String identifier) {
        return SayUIThemeReactorModel.getTextFromId(identifier, contentObject, re4ctorSection);
    }

    @Override
    public int getNextButtonOptions() {
        // Integer.MIN_VALUE is returned when the content object has no "next_button_options"
        // property, so callers can tell "not set" apart from any real option value.
        return contentObject.getPropertyInt("next_button_options", Integer.MIN_VALUE);
    }

    @Override
    public boolean isAutoAdvance() {
        return false;
    }

    @Override
    public String getStyleString(String styleAttribute, String defaultValue) {
        // The object's own style is handed to the section together with the key, so a style set on
        // the object can take part in the lookup before defaultValue is used.
        return this.re4ctorSection.getStyleString(styleAttribute, ((DisplayableObject) this.contentObject).getStyle(), defaultValue);
    }

    @Override
    public String getStyleValue(String styleAttribute) {
        return this.re4ctorSection.getStyleValue(styleAttribute, ((DisplayableObject) this.contentObject).getStyle());
    }

    @Override
    public boolean getStyleFlag(String styleAttribute, boolean defaultValue) {
        return this.re4ctorSection.getStyleFlag(styleAttribute, ((DisplayableObject) this.contentObject).getStyle(), defaultValue);
    }

    @Override
    public CharSequence getCompiledText(String textMarkup) {
        return this.re4ctorSection.getCompiledText(textMarkup);
    }

    public boolean doesTargetContainTarget(String specificTarget, String generalTarget) {
        // Delegate targets are included by default; a macro that directly invokes generalTarget
        // counts as a match.
        return doesTargetContainTarget(specificTarget, generalTarget, true);
    }

    /**
     * True when specificTarget reaches generalTarget by equality, through a space-separated
     * sequence, through the parameters of a "ct" macro, or through the targets of a
     * CompositeTarget object. All of these are searched recursively. includeDelegateTargets only
     * enables the check for a macro that invokes generalTarget, and it is passed down unchanged.
     */
    public boolean doesTargetContainTarget(String specificTarget, String generalTarget, boolean includeDelegateTargets) {
        // A target string can hold several targets separated by spaces; each is checked on its
        // own, so "a b" contains "b" if either "a" or "b" reaches it.
        String[] singleTargets = ReactorController.splitString(specificTarget, " ");
        if (singleTargets.length > 1) {
            // specific target is a composite sequence of targets, check if one of them is [or contains a delegate of] the general target
            for (int i = 0; i < singleTargets.length; i++) {
                if (doesTargetContainTarget(singleTargets[i], generalTarget, includeDelegateTargets))
                    // found a target that either is the generalTarget, a delegate pointing to generalTarget, or a composite
                    // sequence of which one of those is true.
                    return true;
            }
            // nope, none of the single targets is [or has a delegate pointing to] the generalTarget
            return false;
        }
        // A single target that equals generalTarget is the simplest match and needs no parsing.
        if (specificTarget.equals(generalTarget))
            // direct match, no macro or indirect reference
            return true;
        // A macro whose name is generalTarget counts only when delegate targets are included.
        if (includeDelegateTargets && Script.isMacro(specificTarget, generalTarget)) {
            // match of a literal macro that invokes the generalTarget
            return true;
        }
        // if the target has [possibly nested] composites as macro parameters, check if one of them [or a delegate target thereof]
        // points to the generaltarget.
        if (Script.isMacro(specificTarget, "ct")) {
            // Each parameter of a "ct" macro is itself a target, possibly with nested "ct" macros,
            // so it is checked recursively until getParameter returns null past the last one.
            String composite;
            int index = 0;
            while((composite = Script.getParameter(specificTarget, index)) != null) {
                if (doesTargetContainTarget(composite, generalTarget, includeDelegateTargets))
                    return true;
                index++;
            }
        }
        // composite object, check if its list of targets is pointing to generalTarget or not
        ContentObject targetObject = this.re4ctorSection.getObject(specificTarget);
        if (targetObject instanceof CompositeTarget) {
            String[] compositeTargets = ((CompositeTarget)targetObject).getTargets();
            for (int i = 0; i < compositeTargets.length; i++) {
                if (doesTargetContainTarget(compositeTargets[i], generalTarget, includeDelegateTargets))
                    return true;
            }
        }
        // Reached when no equality, macro, "ct" parameter or composite member leads to
        // generalTarget.
        return false;
    }

    public String getCommandIdContainingTarget(String target) {
        // Requires the content object to be a DisplayableObject whose commandTargets has at least
        // as many entries as commandIds, since both arrays share the index i.
        DisplayableObject displayable = (DisplayableObject) this.contentObject;
        for (int i = 0; i < displayable.commandIds.length; i++) {
            // The first command whose target reaches the given target wins, so the order of
            // commandIds decides which id is returned when several match.
            if (doesTargetContainTarget(displayable.commandTargets[i], target))
                return displayable.commandIds[i];
        }
        // null means no command of the object leads to the target.
        return null;
    }

    @Override
    public Application getCurrentApplication() {
        return Re4ctorApplication.currentApp;
    }

    @Override
    public Activity getRootActivity() {
        return ReactorController.reactorController.rootActivity;
    }

    @Override
    public void resetActivityToInitialRequestedOrientation() {
        ReactorController.reactorController.rootActivity.resetToInitialRequestedOrientation();
    }

    @Override
    public Drawable getDrawable(String path) {
        return this.re4ctorSection.getDrawable(path);
    }

    @Override
    public int startActivityWithListener(Intent intent, SayUIActivityResultListener sayUIListener) {
        // Results can only be routed when the view on screen is a SayUIRe4ctorViewController,
        // because that controller is the ActivityResultListener handed to the root activity.
        Re4ctorViewController currentViewController = ReactorController.reactorController.uiController.getCurrentViewController();
        if (currentViewController instanceof SayUIRe4ctorViewController) {
            ActivityResultListener activityResultListener = (ActivityResultListener) currentViewController;
            // The root activity returns the request code it used; that code is the key under which
            // the SayUI listener is stored.
            int reqCode =  ReactorController.reactorController.rootActivity.startActivityWithListener(intent, activityResultListener);
            // Stored after the launch so the key is the real request code; onActivityResult looks
            // it up by the same code.
            resultListeners.put(reqCode, sayUIListener);
            return reqCode;
        }
        // -1 tells the caller the activity was not started and no listener was registered.
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // remove, not get, so a listener fires at most once per request code and the map does not
        // grow with finished requests; an unknown code finds nothing and is ignored.
        SayUIActivityResultListener listener= resultListeners.remove(requestCode);
        if (listener!=null) {
            try {
                listener.onActivityResult(requestCode, resultCode, data);
            } catch (Throwable e) {
                // Any Throwable from the listener is logged here, so it does not propagate out of
                // onActivityResult.
                Console.println("Could not perform onActivityResult", e);
            }
        }
    }

    public String findTargetFromId(String id) {
        // Requires the content object to be a Form.
        Form form = ((Form)this.contentObject);
        for (int i = 0; i < form.formItems.length; i++) {
            FormItem formItem = form.formItems[i];
            // Ids match case-insensitively, and every matching form item is searched, not only the
            // first.
            if (formItem.objectId.equalsIgnoreCase(id)) {
                for (int j = 0; j < formItem.commandIds.length; j++) {
                    // Only the "select_cmd" command of the item is of interest, also matched
                    // case-insensitively.
                    if (formItem.commandIds[j].equalsIgnoreCase("select_cmd")) {
                        // commandTargets may be missing or shorter than commandIds; in that case
                        // the search moves on instead of indexing past the end.
                        if (formItem.commandTargets != null && formItem.commandTargets.length > j)
                            return formItem.commandTargets[j];
                    }
                }
            }
        }
        // An empty string, not null, signals that no item with this id has a select command
        // target.
        return "";
    }

    @Override
    public boolean isBackButtonDisabled() {
        return false;
    }

    @Override
    public boolean isOptionButtonDisabled() {
        return false;
    }

    @Override
    public String getToolbarText(String label) {
        // Labels match exactly and case-sensitively; for example "NEXT" uses the style key
        // sayui-toolbar-next and returns "NEXT" when the theme does not set it.
        if ("NEXT".equals(label)) {
            return getStyleString(ATTRIBUTE_TOOLBAR_NEXT, "NEXT");
        }
        if ("SKIP".equals(label)) {
            return getStyleString(ATTRIBUTE_TOOLBAR_SKIP, "SKIP");
        }
        if ("DONE".equals(label)) {
            return getStyleString(ATTRIBUTE_TOOLBAR_DONE, "DONE");
        }
        // Any other label, including lowercase "next", yields an empty string.
        return "";
    }

    @Override
    public CharSequence getHtmlText(String textMarkup) {
        // Tags outside the whitelist are stripped first, so only b, i and font (with color) reach
        // the section's text compiler.
        String cleanExceptFor = removeHtml(textMarkup);
        // process markup here
        return this.re4ctorSection.getCompiledText(cleanExceptFor);
    }

    @Override
    public SayUIActionButton getActionButton() {
        // With no content object or no "actionbutton" property, null is returned and no button is
        // shown.
        if (this.contentObject != null) {
            // The property holds a JSON array of button objects.
            String actionButton = this.contentObject.getProperty("actionbutton");
            if (actionButton != null) {
                SayUIActionButton button = new SayUIActionButton();
                List<JSONObject> actionButtons = new ArrayList<JSONObject>();
                try {
                    // A JSONException stops the loop, but the label and buttons gathered so far
                    // are still set on the returned button.
                    JSONArray buttonsArray = new JSONArray(actionButton);
                    for (int i = 0; i < buttonsArray.length(); i++) {
                        JSONObject buttonObject = buttonsArray.getJSONObject(i);
                        // An entry with "default_label" gives the label of the main button itself
                        // and is not added to the list; if several entries have one, the last one
                        // wins.
                        String defaultLabel = buttonObject.optString("default_label", null);
                        if (defaultLabel != null) {
                            // The default label is stripped to the allowed tags and compiled
                            // before use, like any other markup.
                            CharSequence compiledText = this.re4ctorSection.getCompiledText(removeHtml(buttonObject.getString("default_label")));
                            button.setLabel(compiledText.toString());
                        } else {
                            // Entries without "default_label" keep all their fields; only "label",
                            // if present, is replaced by its compiled plain text.
                            String label = buttonObject.optString("label", null);
                            if (label != null) {
                                buttonObject.put("label", this.re4ctorSection.getCompiledText(removeHtml(label)).toString());
                            }
                            // The entry is added even when it has no label.
                            actionButtons.add(buttonObject);
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged; the method still returns a button.
                    e.printStackTrace();
                }
                // Set even when empty, for example when the array held only a "default_label"
                // entry.
                button.setActionButtons(actionButtons);
                return button;
            }
        }
        return null;
    }

    @Override
    public ContentObject getContentObject() {
        return this.contentObject;
    }

    @Override
    public void topTitleButtonClicked() {
        // nothing
    }

    @Override
    public SurveyInstance getSurveyInstance() {
        // null when the controller is not a SurveyInstance, including when it is null.
        if (this.srvController instanceof SurveyInstance) {
            return (SurveyInstance) this.srvController;
        }
        return null;
    }

    public String removeHtml(String markup) {
        // Uses the shared whitelists, so every caller of the one-argument form gets the same tags
        // and attributes.
        return this.removeHtml(markup, htmlTagsToKeep, htmlTagAttributesToKeep);
    }

    public String removeHtml(String markup, List<String> htmlTagsToKeep, HashMap<String, List<String>> htmlTagAttributesToKeep) {
        // fPos marks the start of input not yet copied; sPos is where the next search for '<' and
        // '>' begins. Text between tags is copied in pieces from fPos up to each tag.
        StringBuffer newMarkup = new StringBuffer();
        int sPos = 0, fPos = 0, lastStart, lastEnd;
        // Loops while a '<' remains at or after sPos; trailing text after the last tag is copied
        // after the loop.
        while (markup.indexOf('<', sPos) != -1) {
            lastStart = markup.indexOf('<', sPos);
            lastEnd = markup.indexOf('>', sPos);
            // Handles a '<' with no '>' after sPos, or a '>' that comes before the '<'; both are
            // treated as text by moving sPos instead of copying.
            if (lastStart == -1 || lastEnd == -1 || lastEnd <= lastStart) {
                // With no '>' at all the search skips past this '<'; with a stray '>' before it,
                // the search restarts at the '<' so the next '>' after it can close the tag. For
                // "a > b <i>" the first pass sees '>' at 2 and '<' at 6, then resumes at 6.
                if (lastEnd < lastStart)
                    if (lastEnd == -1)
                        sPos = lastStart + 1;
                    else
                        sPos = lastStart;
                continue;
            }
            // The text between the brackets, for example "font color=\"red\"" for <font
            // color="red">.
            String tag = markup.substring(lastStart + 1, lastEnd);
            // A closing tag is kept only when the name after the slash is in the whitelist
            // exactly; the text before it is copied either way.
            if (tag.startsWith("/")) {
                // closing tag
                newMarkup.append(markup.substring(fPos, lastStart));
                // "</i>" is kept, while "</p>" is dropped and only its surrounding text remains.
                if (htmlTagsToKeep.contains(tag.substring(1)))
                    newMarkup.append("<" + tag + ">");
                fPos = lastEnd + 1;
                sPos = fPos;
            } else if (tag.isEmpty() || tag.charAt(0) == ' ') {
                // not a tag, keep the text as it is
                newMarkup.append(markup.substring(fPos, lastEnd + 1));
                // A '<' followed by a space, as in "x < 5 and y > 2", or by '>' counts as text.
                // Everything up to and including the '>' was copied unchanged.
                fPos = lastEnd + 1;
                sPos = fPos;
            } else {
                // The tag name is the text up to the first space; the full text, with attributes,
                // is kept separately for parsing.
                String tagName = tag, tagWithAttributes = null;
                if (tag.contains(" ")) {
                    tagWithAttributes = tag;
                    tagName = tag.substring(0, tag.indexOf(" "));
                }
                // Kept tags are rebuilt from the name plus whitelisted attributes only, so other
                // attributes never reach the output.
                if (htmlTagsToKeep.contains(tagName)) {
                    newMarkup.append(markup.substring(fPos, lastStart));
                    newMarkup.append("<" + tagName);
                    // Jsoup parses the single tag to read its attributes, so quoting and escaping
                    // follow Jsoup's HTML rules.
                    Document doc = Jsoup.parse("<" + tagWithAttributes + ">");
                    // No entry for the tag means no attribute of it is kept.
                    List<String> attrsToKeep = htmlTagAttributesToKeep.get(tagName);
                    Element element = doc.selectFirst(tagName);
                    if (element != null) {
                        for (Attribute a : element.attributes().asList()) {
                            // For "<font color=\"red\" size=\"2\">" only color is whitelisted, so
                            // the output tag is <font color="red">.
                            if (attrsToKeep == null || !attrsToKeep.contains(a.getKey())) {
                                element.removeAttr(a.getKey());
                            } else {
                                // The attribute is written as Jsoup prints it, a key="value" pair
                                // after a space.
                                newMarkup.append(" " + a.toString());
                            }
                        }
                    }
                    newMarkup.append(">");
                } else {
                    // A tag not in the whitelist is dropped; only the text before it is copied.
                    // For "<p>x</p>" the result is "x".
                    newMarkup.append(markup.substring(fPos, lastStart));
                }
                // Copying and searching resume right after the tag's '>'.
                fPos = lastEnd + 1;
                sPos = fPos;
            }
        }
        // Copies the rest after the last processed tag, including any '<' that never found a '>'.
        if (fPos < markup.length())
            newMarkup.append(markup.substring(fPos));
        return newMarkup.toString();
    }

    public Bitmap getSurveyResourceImage(String sid, String path) {
        // Builds a "__ls(sid,path)" expression that the section resolves to a bitmap; for sid "s1"
        // and path "img/a.png" it is "__ls(s1,img/a.png)".
        String cachedPath = "__ls(" + sid + "," + path + ")";
        if (cachedPath != null) {
            return this.re4ctorSection.getBitmapImage(cachedPath);
        }
        return null;
    }

    public void openSurveyOptionsMenu() {
        // The menu is shown only when the reactor config enables the compass control menu;
        // otherwise the call does nothing.
        if (ReactorController.reactorController.getReactorConfig().isCompassControlMenuEnabled()) {
            final ReactorSection section = ReactorController.reactorController.getCurrentSection();
            DisplayableObject object = (DisplayableObject) section.getCurrentUI().getObject();
            // The pause and stop entries appear only when the current object's style sets
            // "compass-enable-pause-stop-menu"; otherwise the dialog has no items, only the
            // dismiss button.
            boolean enablepsmenu = section.getStyleFlag("compass-enable-pause-stop-menu", object.getStyle(), false);
            String pause_menu_txt 	= section.getStyleString("compass-pause-menu-label", object.getStyle(), "Pause");
            String stop_menu_txt 	= section.getStyleString("compass-stop-menu-label", object.getStyle(), "Stop");
            // Anonymous users get no pause entry, which shifts the stop entry to index 0; the
            // click handler relies on this.
            final boolean is_anonymous = ((LumiCompassLibPlugin)section.getReactorController().getRegisteredPlugin(LumiCompassLibPlugin.class)).isAnonymous();
            AlertDialog.Builder builder = new AlertDialog.Builder(getRootActivity());
            List<String> items = new ArrayList<String>();
            if (enablepsmenu) {
                if (!is_anonymous) {
                    items.add(pause_menu_txt);
                }
                items.add(stop_menu_txt);
            }

            // The list is copied into an array sized exactly to it because the dialog builder
            // takes a CharSequence array.
            CharSequence[] itemLabels = new CharSequence[items.size()];

            itemLabels = items.toArray(itemLabels);

            // Item index maps to action by anonymity: a signed-in user sees pause at 0 and stop at
            // 1, an anonymous user sees stop at 0.
            builder.setItems(itemLabels, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item; anonymous users only get the stop item

                    // Pause command
                    if (which == 0 && !is_anonymous) {
                        // Titles, messages and button labels all come from the current object's
                        // style, with English defaults when not set.
                        String pause_title 	= section.getStyleString("compass-pause-title-txt", object.getStyle(), "Pause Survey");
                        String pause_txt   	= section.getStyleString("compass-pause-msg", object.getStyle(), "Are you sure you want to pause the survey?");

                        // Each choice opens a second confirmation dialog; the target is invoked
                        // only when the user confirms.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getRootActivity());
                        builder.setIcon(android.R.drawable.ic_menu_compass);
                        builder.setTitle(pause_title);
                        builder.setMessage(pause_txt);

                        builder.setPositiveButton(section.getStyleString("compass-pause-stop-menu-ok", object.getStyle(), "Yes"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The section is looked up again at click time instead of reusing
                                // section.
                                ReactorSection section = ReactorController.reactorController.getCurrentSection();
                                // "__userpause" is invoked on the section's current UI when the
                                // pause is confirmed.
                                section.invokeTarget("__userpause",section.getCurrentUI());
                            }
                        });
                        // A null listener on the negative button only closes the confirmation
                        // dialog; nothing is invoked.
                        builder.setNegativeButton(section.getStyleString("compass-pause-stop-menu-cancel", object.getStyle(), "No"), null);

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }

                    // Stop command
                    if (which == 1 || (which == 0 && is_anonymous)) {
                        // Reached for index 1 for a signed-in user, or index 0 for an anonymous
                        // user, matching the item order built above.
                        String stop_title 	= section.getStyleString("compass-stop-title-txt", object.getStyle(), "Stop Survey");
                        String stop_txt   	= section.getStyleString("compass-stop-msg", object.getStyle(), "Are you sure you want to stop the survey?");

                        AlertDialog.Builder builder = new AlertDialog.Builder(getRootActivity());
                        builder.setIcon(android.R.drawable.ic_menu_compass);
                        builder.setTitle(stop_title);
                        builder.setMessage(stop_txt);

                        builder.setPositiveButton(section.getStyleString("compass-pause-stop-menu-ok", object.getStyle(), "Yes"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Anonymous users invoke "anonymous_data_clear_onfinish" on stop,
                                // while signed-in users invoke "__userstop".
                                ReactorSection section = ReactorController.reactorController.getCurrentSection();
                                if (is_anonymous) {
                                    section.invokeTarget("anonymous_data_clear_onfinish", section.getCurrentUI());
                                } else {
                                    section.invokeTarget("__userstop",section.getCurrentUI());
                                }
                            }
                        });
                        builder.setNegativeButton(section.getStyleString("compass-pause-stop-menu-cancel", object.getStyle(), "No"), null);

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            });
            // The dismiss button label comes from the cmd-close-txt style key, defaulting to
            // "Cancel", and it only cancels the dialog.
            builder.setNegativeButton(section.getStyleString(SayUIReactorModel.ATTRIBUTE_COMMAND_CLOSE_TEXT,object.getStyle(),"Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
