/*
 * Backs a form question made of string items and several text inputs. It turns the form into JSON
 * item descriptions for the UI, restores earlier answers as initial field values, checks that
 * every field is filled, and packs the entered values into one parent answer packet. getItemList
 * builds the per-input models that getTextInputModel searches, so it has to run first.
 * validateAnswer writes validationErrorString, which getValidationErrorString and
 * shouldHideExtendedFab read and the numeric subclass also writes. checkAlternativeVisibility sets
 * isExcluded on form items, and getItemList reports it.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;

import com.drabevan.say.ui.interfaces.SayUIMultipleTextInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUITextInputInterface;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.StringItem;
import com.dorvovik.content.SurveyObject;
import com.dorvovik.content.TextInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.survey.SurveyInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SayUIMultipleTextReactorModel extends SayUIReactorModel implements SayUIMultipleTextInterface, SayUIReactorInterface {

    /**
     * Per-input models rebuilt on each getItemList call; each has only its contentObject set.
     */
    private ArrayList<SayUITextInputReactorModel> text_inputs;
    /**
     * Maps a text input's full object id to the value restored from a saved answer; filled by
     * setValuesFromAnswerPacket.
     */
    private Map<String, String> initialDataMap = new HashMap<>();
    AnswerPacket initialValueAnswerPacket = null;
    /**
     * Empty means the last validation passed or none has run yet; package-visible so the numeric
     * subclass can set it.
     */
    String validationErrorString = "";
    /**
     * Text of the top-label string item, whose id is the form id followed by "siTopLabel"; stays
     * "" when no such item has been found.
     */
    private String topLabel = "";

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    @Override
    public String getQuestionText() {
        Form form = (Form)contentObject;
        String questionText = "";

        for (int i = 0; i < form.formItems.length; i++) {
            FormItem formItem = form.formItems[i];
            ContentObject co = re4ctorSection.getObject(formItem.objectId);
            if (co instanceof StringItem) {
                StringItem si = (StringItem) co;
                questionText += si.itemText;
                return questionText;
            }
        }

        return questionText;
    }

    @Override
    public CharSequence getHtmlQuestionText() {
        Form form = (Form)contentObject;
        String questionText = "";

        for (int i = 0; i < form.formItems.length; i++) {
            FormItem formItem = form.formItems[i];
            ContentObject co = re4ctorSection.getObject(formItem.objectId);
            if (co instanceof StringItem) {
                StringItem si = (StringItem) co;
                questionText += si.itemText;
                break;
            }
        }

        String cleanText = removeHtml(questionText);
        return re4ctorSection.getCompiledText(cleanText);
    }

    @Override
    public void invokePreviousButton() {
        srvController.previous(contentObject, false);
    }

    @Override
    public void invokeNextButton(Object answer, String actionAnswer) {
        AnswerPacket answerPacket = (AnswerPacket) answer;
        srvController.saveAnswer(answerPacket);
        // Save the action answer into the survey instance
        if (actionAnswer != null) {
            // The prefix up to the first dot is dropped, so object id "S.Q3" sets the variable
            // "actionanswerQ3"; next is called only after both saves.
            String questionId = contentObject.objectId.substring(contentObject.objectId.indexOf(".") + 1).trim();
            getSurveyInstance().setVariable("actionanswer" + questionId, actionAnswer, true);
        }
        srvController.next(contentObject);
    }

    @Override
    public void invokeMenuButton() {
        openSurveyOptionsMenu();
    }

    @Override
    public String setInitialValueFromAnswerPacket() {
        if (srvController != null) {
            SurveyInstance surveyInstance = (SurveyInstance)srvController;
            AnswerPacket answer = surveyInstance.getAnswer(srvController.getCurrentlyShowingQuestion().getMainAnswerId());
            if (answer != null) {
                setInitialValueFromAnswerPacket(answer);
            }
        }
        return "";
    }


    /**
     * Fills initialDataMap from the packet and keeps the packet itself in
     * initialValueAnswerPacket.
     */
    public void setInitialValueFromAnswerPacket(AnswerPacket answerPacket) {

        AnswerPacket[] packets = (AnswerPacket[]) answerPacket.ansPackets;

        setValuesFromAnswerPacket(answerPacket);
        this.initialValueAnswerPacket = answerPacket;
    }

    public void setInitialValue(String contentObjectId, String value) {
        this.initialDataMap.put(contentObjectId, value);
    }

    @Override
    public String getInitialValue(String objectId) {
        if (!this.initialDataMap.isEmpty() && this.initialDataMap.containsKey(objectId)) {
            return this.initialDataMap.get(objectId);
        }
        return null;
    }

    /**
     * Each text input is matched to a child packet by two id forms; integer packets are stored as
     * decimal text, so every initial value is a string.
     */
    protected void setValuesFromAnswerPacket(AnswerPacket parentAnswerPacket) {

        if (parentAnswerPacket == null) return;

        Form form = (Form)contentObject;
        String mainAnswerId = srvController.getCurrentlyShowingQuestion().getMainAnswerId();
        for (int i = 0; i < form.formItems.length; i++) {
            FormItem formItem = form.formItems[i];
            ContentObject co = re4ctorSection.getObject(formItem.getItemObjectId());

            if (co instanceof TextInput) {
                TextInput textInput = (TextInput) co;

                //first check for extension questions in mainAnswerId
                AnswerPacket ansPak = null;
                // A main answer id starting with "[" gets an id built from its part before the
                // last dot plus the input id after its first dot, so "[x].A.Q" with input "S.T"
                // looks for "[x].A.T".
                if (mainAnswerId.startsWith("["))
                    ansPak = parentAnswerPacket.getAnswerPacketWithObjectId(
                        mainAnswerId.substring(0, mainAnswerId.lastIndexOf(".")) + "."
                                + textInput.objectId.substring(textInput.objectId.indexOf(".") + 1));
                //if nothing was found with that id, then check without an extension id.
                if (ansPak == null) {
                    String id = textInput.objectId.substring(textInput.objectId.indexOf(".") + 1);
                    ansPak = parentAnswerPacket.getAnswerPacketWithObjectId(id);
                }

                if (ansPak != null) {
                    if (ansPak.getType() == AnswerPacket.TYPE_INTEGER) {
                        setInitialValue(textInput.objectId, Integer.toString(ansPak.answerNumber));
                    } else {
                        setInitialValue(textInput.objectId, ansPak.inputAnswer);
                    }
                }
            }

        }
    }

    @Override
    public List<JSONObject> getItemList() {
        Form form = (Form)contentObject;
        ArrayList<JSONObject> itemJSONObjects = new ArrayList<>();
        text_inputs = new ArrayList<>();

        for (int i = 0; i < form.formItems.length; i++) {
            FormItem formItem = form.formItems[i];
            ContentObject co = re4ctorSection.getObject(formItem.getItemObjectId());

            JSONObject newItem = new JSONObject();
            try {
                newItem.put("isExcluded", formItem.isExcluded);

                if (co instanceof StringItem) {
                    StringItem si = (StringItem) co;
                    newItem.put("type", "string");
                    newItem.put("is_question_text", si.getBooleanProperty("is_question_text", false));
                    newItem.put("is_top_label", si.getObjectId().equals(form.objectId + "siTopLabel"));
                    // Listing also refreshes topLabel, so getTopLabel has a value even when its
                    // own scan finds nothing.
                    if (si.getObjectId().equals(form.objectId + "siTopLabel")) topLabel = si.itemText;
                    newItem.put("itemText", si.itemText);
                } else if (co instanceof TextInput) {
                    TextInput ti = (TextInput) co;
                    // The total field of a sum-to-target form is not listed
                    if (ti.getBooleanProperty("isSumToTarget", false)) {
                        continue;
                    }
                    newItem.put("type", "input");
                    newItem.put("id", ti.objectId);
                    newItem.put("itemLabel", formItem.itemLabel);
                    SayUITextInputReactorModel textInputModel = new SayUITextInputReactorModel();
                    textInputModel.contentObject = ti;
                    text_inputs.add(textInputModel);
                }
            } catch (JSONException err) {
                err.printStackTrace();
            }
            itemJSONObjects.add(newItem);
        }

        return itemJSONObjects;
    }

    @Override
    public boolean isOptionalResponse() {
        Form form = (Form)contentObject;
        return form.getBooleanProperty ("optional_response", false);
    }

    @Override
    public Object getAnswer(JSONObject data) {
        Form form = (Form)contentObject;
        ArrayList<AnswerPacket> answerPacketArrayList = new ArrayList<>();

        Iterator<String> jsonIterator = data.keys();
        while(jsonIterator.hasNext()) {
            String key = jsonIterator.next();
            try {
                String value = data.optString(key).toString();
                ContentObject object = null;


                for (FormItem formItem: form.formItems) {
                    if (key.equals(formItem.getItemObjectId())) {
                        object = re4ctorSection.getObject(formItem.getItemObjectId());
                        break;
                    }
                }

                if (object != null && object instanceof TextInput) {
                    TextInput ti = (TextInput) object;
                    if (ti.getObjectType() == 5) {
                        answerPacketArrayList.add(ti.getTextAnswer(re4ctorSection.getId(), value));
                    } else if (ti.getObjectType() == 7) {
                        answerPacketArrayList.add(ti.getAnswer (re4ctorSection.getId(), Integer.parseInt(value)));
                    }
                }
            } catch (Exception ignored) {}
        }

        // Dropping the part up to the first dot turns "S.T" into "T"; an id without a dot is kept
        // whole.
        for (AnswerPacket answerPacket: answerPacketArrayList) {
            // Strip the section prefix from the answer id
            answerPacket.answerId =
                answerPacket.answerId.substring(
                    answerPacket.answerId.indexOf(".") + 1).toString().trim();
        }

        // The marker packet with object id "type" and value "multiple_text" is added after the
        // stripping loop, so its id is never cut.
        answerPacketArrayList.add (addMultipleAnswerPacket (re4ctorSection.getId(), "type"));

        // The children go into an AnswerPacket array, which lets the numeric subclass cast each
        // element back to AnswerPacket.
        return new AnswerPacket(re4ctorSection.getId(), this.contentObject.objectId,
                (ReactorPacket[]) answerPacketArrayList.toArray (new AnswerPacket[answerPacketArrayList.size()]));

    }

    public AnswerPacket addMultipleAnswerPacket (String sectionId, String objectId) {
        return new AnswerPacket(sectionId, objectId, "multiple_text");
    }

    @Override
    public SayUITextInputInterface getTextInputModel(String objectId) {
        for (SayUITextInputReactorModel textInputModel: text_inputs) {
            if (textInputModel.getModelObjectId().equals(objectId)) {
                return textInputModel;
            }
        }
        return null;
    }

    @Override
    public boolean validateAnswer(String[] answers) {
        for (String str: answers) {
            if (str.equalsIgnoreCase("")) {
                validationErrorString = getStyleString("sayui-toolbar-fill-in-all-fields-txt",
                        "Please fill in all fields");
                validationErrorString = re4ctorSection.getCompiledText(validationErrorString).toString();
                return false;
            }
        }

        validationErrorString = "";
        return true;
    }

    @Override
    public String getValidationErrorString() {
        return validationErrorString;
    }

    @Override
    public void checkAlternativeVisibility(Object so) {
        Form form = (Form)contentObject;

        for (FormItem fi: form.formItems) {
            ContentObject co = re4ctorSection.getObject(fi.getItemObjectId());
            String ifProp = co != null ? co.getProperty("if") : null;
            String conditionProp = co != null ? co.getProperty("condition") : null;

            if (co == null || ifProp == null && conditionProp == null) {
                continue;
            }

            // The hook gets the survey object and both properties in this map and reports by
            // putting a Boolean under "eval"; anything else counts as false, which excludes the
            // item.
            HashMap<String, Object> ROeForm = new HashMap<>();
            ROeForm.put("survey_object", so);
            ROeForm.put("if_property", ifProp);
            ROeForm.put("condition_property", conditionProp);
            re4ctorSection.getReactorController().getHookManager().throwHook("checkAlternativeVisibility", ROeForm);

            boolean ret = false;
            if (ROeForm.get("eval") instanceof Boolean) {
                ret = (boolean) ROeForm.get("eval");
            }

            // For a SurveyObject, its evaluation of the if property, when there is one, replaces
            // the hook's result.
            if (so instanceof SurveyObject && ifProp != null) {
                ret = ((SurveyObject) so).evaluateAndOrExpression(ifProp);
            }

            fi.isExcluded = !ret;
        }
    }

    @Override
    public String getTopLabel() {
        Form form = (Form)contentObject;

        for (FormItem formItem: form.formItems) {
            ContentObject co = re4ctorSection.getObject(formItem.getItemObjectId());
            if (co instanceof StringItem) {
                StringItem si = (StringItem) co;
                if (si.getObjectId().equals(form.objectId + "siTopLabel")) {
                    topLabel = si.itemText;
                    break;
                }
            }
        }
        return topLabel;
    }

    @Override
    public String getInstructionText() {
        String subtitle =
                getStyleString(
                        "sayui-toolbar-fill-in-all-fields-txt", "Please fill in all fields");

        return re4ctorSection.getCompiledText(subtitle).toString();
    }

    @Override
    public boolean shouldHideExtendedFab() {
        if ("".equals(validationErrorString)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isBackButtonDisabled() {
        // The form's own disable_back_button property takes precedence; otherwise the controller
        // decides.
        if (contentObject.getBooleanProperty ("disable_back_button", false)) {
            return true;
        }
        return srvController.isBackButtonDisabled();
    }

    @Override
    public Bitmap getQuestionImage(Context context) {
        return null;
    }

    @Override
    public void setImageViewed(boolean viewed) {

    }

    @Override
    public boolean showFullImage() {
        return false;
    }

    /**
     * Does nothing here; the numeric subclass recalculates its sum on each change.
     */
    @Override
    public void onTextChanged(String[] data) {}

}
