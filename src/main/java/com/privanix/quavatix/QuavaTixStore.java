package com.privanix.quavatix;

import android.util.Log;

import com.dorvovik.StorageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The QuavaTix integration's persistent attributes: JSON values kept under a key (such as the
 * panelist's pre-registration info "rm_pre_reg_info") in the app's storage, and its log.
 */
public class QuavaTixStore {

    private static final String TAG = "RMStore";

    private static final String QUAVATIX_STORE_FILE = "rm_store";

    private static QuavaTixStore instance;

    private final StorageManager storageManager = new StorageManager(QUAVATIX_STORE_FILE);

    public static synchronized QuavaTixStore getInstance()
    {
        if (instance == null)
        {
            instance = new QuavaTixStore();
        }
        return instance;
    }

    private QuavaTixStore()
    {
        try {
            storageManager.loadPersistentProperties();
        } catch (IOException e) {
            Log.d(TAG, "No QuavaTix attributes stored yet.");
        }
    }

    /** The attribute stored under key, or null when there is none. */
    public JSONObject getAttributeJSON(String key)
    {
        String value = storageManager.getPersistentProperty(key);
        if (value == null)
        {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            log("Attribute " + key + " is not JSON.");
            return null;
        }
    }

    public void setAttribute(String key, JSONObject value)
    {
        storageManager.setPersistentProperty(key, value.toString(), true);
    }

    public void log(String message)
    {
        Log.d(TAG, message);
    }
}
