package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Menu;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyController;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A menu in a survey (sayUIObjectType survey_menu). In the survey being taken an entry does not
 * run its target: it is the menu's answer (the entry's id), and the survey goes on (its routing
 * may follow the answer). Outside a survey the entries run their targets.
 */
public class SayUISurveyMenuReactorModel extends SayUISettingsMenuReactorModel {

    private final boolean answerInSurvey;

    /**
     * answerInSurvey: in a survey, the entry chosen answers the menu.
     */
    public SayUISurveyMenuReactorModel(ContentObject contentObject, ReactorSection re4ctorSection, Menu menu, SurveyController srvController, boolean answerInSurvey) {
        super(re4ctorSection, menu);
        this.contentObject = contentObject;
        this.srvController = srvController;
        this.answerInSurvey = answerInSurvey;
    }

    private boolean isAnswering() {
        return answerInSurvey && srvController != null;
    }

    /**
     * In a survey a row's target is its entry's id, which invokeTarget answers with.
     */
    @Override
    public List<JSONObject> getItemList() {
        List<JSONObject> items = super.getItemList();
        try {
            for (int i = 0; isAnswering() && i < items.size(); i++) {
                items.get(i).put("target", items.get(i).getString("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public void invokeTarget(String target) {
        if (!isAnswering()) {
            super.invokeTarget(target);
            return;
        }
        srvController.saveAnswer(new AnswerPacket(re4ctorSection.getId(), contentObject.objectId, target));
        srvController.next(contentObject);
    }
}
