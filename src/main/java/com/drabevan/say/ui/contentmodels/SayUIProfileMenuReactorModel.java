/*
 * Builds the profile screen's list from the settings menu's entries by inserting one text row per
 * non-empty respondent datum ahead of them. The datum's name comes from each field's style
 * attribute key. The rows keep PROFILE_FIELDS order.
 */
package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;
import com.dorvovik.survey.RespondentSamples;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile: the respondent's fields as rows of text (label, then value) above the menu's
 * entries. A field shows the respondent datum named in its label's style attribute
 * (sayui-profile-NAME-txt shows datum NAME, e.g. username, email, lastentry); fields without a
 * datum are left out.
 */
public class SayUIProfileMenuReactorModel extends SayUISettingsMenuReactorModel {

    /**
     * Each pair is a style attribute key and the label used when that style is unset; the order of
     * the pairs is the order of the rows.
     */
    private static final String[][] PROFILE_FIELDS = {
            {ATTRIBUTE_PROFILE_USERNAME_TXT, "User name"},
            {ATTRIBUTE_PROFILE_GROUPS_TXT, "Groups"},
            {ATTRIBUTE_PROFILE_PHONE_NR_TXT, "Phone number"},
            {ATTRIBUTE_PROFILE_EMAIL_TXT, "E-mail"},
            {ATTRIBUTE_PROFILE_APP_LANGUAGE_TXT, "App language"},
            {ATTRIBUTE_PROFILE_SMS_LANGUAGE_TXT, "SMS language"},
            {ATTRIBUTE_PROFILE_APP_VERSION_TXT, "App version"},
            {ATTRIBUTE_PROFILE_DEVICE_OS_NAME_TXT, "Device OS"},
            {ATTRIBUTE_PROFILE_DEVICE_OS_VERSION_TXT, "OS version"},
            {ATTRIBUTE_PROFILE_BROWSER_NAME_TXT, "Browser"},
            {ATTRIBUTE_PROFILE_BROWSER_VERSION_TXT, "Browser version"},
            {ATTRIBUTE_PROFILE_DEVICE_TYPE_TXT, "Device type"},
            {ATTRIBUTE_PROFILE_LASTENTRY_TXT, "Last entry"}};

    public SayUIProfileMenuReactorModel(Menu menu, ReactorSection re4ctorSection) {
        super(re4ctorSection, menu);
    }

    @Override
    public List<JSONObject> getItemList() {
        List<JSONObject> items = super.getItemList();
        RespondentSamples samples = (RespondentSamples) re4ctorSection.getReactorController().getRegisteredPlugin(RespondentSamples.class);
        // Counts the rows inserted so far, so each profile row goes after the one before it and
        // the menu's entries stay below them all.
        int row = 0;
        for (String[] field : PROFILE_FIELDS) {
            // Strips the key's fixed prefix and suffix: "sayui-profile-email-txt" loses 14 leading
            // and 4 trailing characters, leaving "email".
            String datum = field[0].substring("sayui-profile-".length(), field[0].length() - "-txt".length());
            String value = samples.getRespondentData(datum);
            // A field whose datum is empty gets no row.
            if (value.length() > 0) {
                try {
                    // The row's text is the styled label, a line break, then the value; its target
                    // is empty.
                    items.add(row++, new JSONObject().put("id", datum).put("text", getStyleString(field[0], field[1]) + "\n" + value).put("target", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }
}
