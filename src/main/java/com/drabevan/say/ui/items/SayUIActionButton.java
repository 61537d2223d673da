package com.drabevan.say.ui.items;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The extra button of a question with an "actionbutton" property: its label and the actions the
 * user can choose from. Each action is a JSON object with a compiled "label" and an optional
 * "value" (the 1-based position when absent).
 */
public class SayUIActionButton {

    private String label;
    private List<JSONObject> actionButtons = new ArrayList<JSONObject>();

    public SayUIActionButton() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<JSONObject> getActionButtons() {
        return actionButtons;
    }

    public void setActionButtons(List<JSONObject> actionButtons) {
        this.actionButtons = actionButtons;
    }

    /**
     * The answer sent for the action at this position of getActionButtons.
     */
    public String getActionValue(int index) {
        return actionButtons.get(index).optString("value", String.valueOf(index + 1));
    }
}
