package com.drabevan.say.ui.contentmodels;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUISurveyListInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The survey list screen's model: the cards of the survey list from the server, at the top level
 * or, when the screen was opened with __openfolder(id), those of one folder. A survey card starts
 * its survey.
 */
public class SayUILandingPageModel extends SayUIReactorModel implements SayUISurveyListInterface, SayUIReactorInterface {

    private final LumiCompassLibPlugin lumiCompassLib;
    private final String folderId;

    public SayUILandingPageModel(ReactorSection re4ctorSection, Menu menu) {
        this.re4ctorSection = re4ctorSection;
        this.contentObject = menu;
        lumiCompassLib = (LumiCompassLibPlugin) re4ctorSection.getReactorController().getRegisteredPlugin(LumiCompassLibPlugin.class);
        folderId = lumiCompassLib.getSurveyListController().takeOpenFolder();
    }

    /**
     * At the top level the surveys and web items that are in no folder, then the folders; in a
     * folder its surveys.
     */
    public List<JSONObject> getItemList() {
        JSONObject surveyList = lumiCompassLib.getSurveyListController().getSurveyList();
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONArray surveys = surveyList.optJSONArray("surveys");
        for (int i = 0; surveys != null && i < surveys.length(); i++) {
            JSONObject survey = surveys.optJSONObject(i);
            if (survey != null && (folderId == null ? !survey.has("folderid") : folderId.equals(survey.optString("folderid")))) {
                items.add(survey);
            }
        }
        JSONArray folders = surveyList.optJSONArray("folders");
        for (int i = 0; folderId == null && folders != null && i < folders.length(); i++) {
            items.add(folders.optJSONObject(i));
        }
        return items;
    }

    /** The folder's name in a folder, else the survey list's title. */
    public String getTitle() {
        JSONArray folders = lumiCompassLib.getSurveyListController().getSurveyList().optJSONArray("folders");
        for (int i = 0; folderId != null && folders != null && i < folders.length(); i++) {
            if (folderId.equals(folders.optJSONObject(i).optString("folderid"))) {
                return getCompiledText(folders.optJSONObject(i).optString("foldername")).toString();
            }
        }
        return getCompiledText(((Menu) contentObject).objectTitle).toString();
    }

    /** A survey the respondent may not take again: a completed one-time survey. */
    public boolean isSurveyCompleted(JSONObject survey) {
        return lumiCompassLib.getSurveyHandler().isSurveyCompleted(survey.optString("id"));
    }

    @Override
    public ReactorSection getReactorSection() {
        return re4ctorSection;
    }

    @Override
    public void invokeTarget(String target) {
        re4ctorSection.invokeTarget(target);
    }

    @Override
    public void invokeSurvey(JSONObject survey) {
        lumiCompassLib.getSurveyHandler().startSurvey(survey.optString("id"), re4ctorSection);
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }
}
