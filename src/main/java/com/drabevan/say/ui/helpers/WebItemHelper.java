package com.drabevan.say.ui.helpers;

import com.dorvovik.ReactorSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WebItemHelper {

    private static final String TAG = "WebItemHelper";

    /**
     * Placeholder looked for in the finished link; if it is present, the link goes to the
     * getPanelhomeAccessToken hook first.
     */
    public static final String PANEL_HOME_ACCESS_TOKEN_STRING = "#PANEL_HOME_ACCESS_TOKEN#";

    public static String getWebItemTarget(ReactorSection section, JSONObject attributes){
        // optString passes an empty string to the compiler when web_item_url is absent.
        String weblink = section.getCompiledText(attributes.optString("web_item_url")).toString();
        List<String> replacement_field_attribute_list = new ArrayList<>();
        replacement_field_attribute_list.add("web_item_url_parameter1");
        replacement_field_attribute_list.add("web_item_url_parameter2");
        replacement_field_attribute_list.add("web_item_url_parameter3");
        replacement_field_attribute_list.add("web_item_url_parameter4");
        replacement_field_attribute_list.add("web_item_url_parameter5");
        for (String replacement_field_attribute : replacement_field_attribute_list) {
            String field_name = "#"+replacement_field_attribute+"#";
            if (weblink.contains(field_name)) {
                Map<String, Object> hookArguments = new HashMap<>();
                hookArguments.put("alias", replacement_field_attribute);
                section.getReactorController().getHookManager().throwHook("compassGetRespondentSample", hookArguments);
                // The hook reports back by putting result into the same map; a null result leaves
                // the placeholder in the link.
                String sample_value = (String)hookArguments.get("result");
                if (sample_value != null) {
                    // Both the placeholder and the sample value are taken literally.
                    weblink = weblink.replace(field_name, sample_value);
                }
            }
        }
        if (weblink.trim().contains(PANEL_HOME_ACCESS_TOKEN_STRING)) {
            Map<String, Object> passObject = new HashMap<>();
            passObject.put("section", section);
            passObject.put("web_item_url", weblink);
            if (attributes.has("web_item_open_internal")) {
                passObject.put("web_item_open_internal", attributes.optString("web_item_open_internal"));
            } else {
                passObject.put("web_item_open_internal", "");
            }
            section.getReactorController().getHookManager().throwHook("getPanelhomeAccessToken", passObject);
            // Only an explicit Boolean true ends here with an empty target; a missing handled
            // entry falls through to normal wrapping.
            Boolean handled = (Boolean)passObject.get("handled");
            if ((handled != null) && (handled == true)) {
                return "";
            }
        }

        if (weblink.length() == 0) return weblink;
        if (!weblink.startsWith("http") && !weblink.startsWith("https")) weblink = "https://" + weblink;

        if (attributes.has("web_item_open_internal")) {
            return "__gotolink(" + weblink + "," + attributes.optString("web_item_open_internal") + ",,__back)";
        } else {
            return "__gotolink(" + weblink + ")";
        }
    }
}
