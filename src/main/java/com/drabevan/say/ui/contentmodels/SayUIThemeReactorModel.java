package com.drabevan.say.ui.contentmodels;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.StringItem;

import java.util.HashMap;

/**
 * The theme of a section: colours C1..C10 and images from the section's default style, and texts
 * by object id. Colours the section leaves unset come from the default palette below.
 */
public class SayUIThemeReactorModel {

    /**
     * C1 button fill, C2 question and input text, C3 hints and links, C4 secondary text, C5 cell
     * background, C6 button text and dividers, C7 selection, C8 cursor and accent, C9 body text,
     * C10 login background.
     */
    private static final HashMap<String, String> defaultPalette = new HashMap<String, String>();
    static {
        defaultPalette.put("C1", "#1E6FD9");
        defaultPalette.put("C2", "#212121");
        defaultPalette.put("C3", "#1565C0");
        defaultPalette.put("C4", "#757575");
        defaultPalette.put("C5", "#FFFFFF");
        defaultPalette.put("C6", "#FFFFFF");
        defaultPalette.put("C7", "#FFB300");
        defaultPalette.put("C8", "#1E6FD9");
        defaultPalette.put("C9", "#424242");
        defaultPalette.put("C10", "#E8EEF4");
    }

    /**
     * The colour the section's style sets under id (for example "C1"), else the default palette's,
     * else black.
     */
    public static int getColorFromId(String id, ReactorSection section) {
        String value = section != null ? section.getStyleValue(id, null) : null;
        if (value != null) {
            try {
                return Color.parseColor(value.trim());
            } catch (IllegalArgumentException e) {
                // fall back to the palette
            }
        }
        String defaultValue = defaultPalette.get(id);
        return defaultValue != null ? Color.parseColor(defaultValue) : Color.BLACK;
    }

    /**
     * The image whose resource reference the section's style sets under id, or null.
     */
    public static Drawable getResourceImageFromId(String id, ReactorSection section) {
        String path = section != null ? section.getStyleValue(id, null) : null;
        if (path == null || path.length() == 0) {
            return null;
        }
        return section.getDrawable(path);
    }

    public static String getTextFromId(String id, ContentObject contentObject, ReactorSection section) {
        return getTextFromId(id, contentObject, section, true);
    }

    /**
     * The text of the object id (a string item's text, else an item label or object title),
     * compiled to plain text, or the markup as it is when plain is false. Never null: "" when
     * nothing holds a text under id.
     */
    public static String getTextFromId(String id, ContentObject contentObject, ReactorSection section, boolean plain) {
        String markup = null;
        ContentObject object = section.getObject(id);
        if (object instanceof StringItem) {
            markup = ((StringItem) object).itemText;
        }
        if (markup == null && contentObject instanceof Form && ((Form) contentObject).formItems != null) {
            for (FormItem formItem : ((Form) contentObject).formItems) {
                if (formItem.objectId != null && formItem.objectId.equalsIgnoreCase(id)) {
                    markup = formItem.itemLabel;
                    break;
                }
            }
        }
        if (markup == null && object instanceof DisplayableObject) {
            markup = ((DisplayableObject) object).objectTitle;
        }
        if (markup == null) {
            return "";
        }
        if (!plain) {
            return markup;
        }
        return section.getCompiledText(markup).toString();
    }
}
