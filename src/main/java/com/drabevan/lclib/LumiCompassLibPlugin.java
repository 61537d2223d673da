// shell: issue 5 fills this
package com.drabevan.lclib;

import com.dorvovik.ReactorSection;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.survey.SurveyHandler;
import com.dorvovik.survey.SurveyListController;

import java.util.Map;

public class LumiCompassLibPlugin extends Re4ctorPlugin {

    private final SurveyHandler surveyHandler = new SurveyHandler();
    private final SurveyListController surveyListController = new SurveyListController();

    @Override
    public void initPlugin(Re4ctorApplication application) { }

    @Override
    public void handleHook(String hookId, Map<String, Object> params) { }

    public SurveyHandler getSurveyHandler() { return surveyHandler; }
    public SurveyListController getSurveyListController() { return surveyListController; }
    public boolean isAnonymous() { return false; }
    public static String getLanguageCodeFromChoiceInput(ReactorSection section, int choiceId) { return null; }
}
