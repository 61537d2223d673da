package com.privanix.gpm;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.Script;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.survey.SurveyExpressionEvaluator;
import com.dorvovik.survey.SurveyInstance;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the rewards and profile JSON objects that arrive as binary packets, keeps each in its own
 * file under the LC folder, and answers gpmvar lookups from the profile.
 */
public class GPMPlugin extends Re4ctorPlugin {
    private static final String GPM_VAR_NOTFOUND = "n/a";
    private static final String TAG = "GPMPlugin";
    private static final String DATA_FILE_REWARDS = "rewards.json";
    private static final String DATA_FILE_PROFILE = "profile.json";
    public static final String DATA_TYPE_REWARDS = "rewards";
    public static final String DATA_TYPE_PROFILE = "profile";

    private Re4ctorApplication reactorApplication;
    private ReactorController reactorController;

    private JSONObject rewardsData;
    private JSONObject profileData;

    // =====================================================================================================================================================================
    // Plugin init / destroy
    // =====================================================================================================================================================================
    public GPMPlugin ()
    {
        rewardsData = new JSONObject();
        profileData = new JSONObject();
    }

    @Override
    public void initPlugin(Re4ctorApplication app) {
        reactorApplication = app;
        reactorController = reactorApplication.getController();
        reactorController.registerSectionListener(this);
    }

    @Override
    public void destroyPlugin () {
        // Stop listening for section events
        if (reactorController != null)
            reactorController.removeSectionListener(this);
    }

    // =====================================================================================================================================================================
    // Hook consumation
    // =====================================================================================================================================================================
    @Override
    public void handleHook (String aHook, Map<String, Object> aHookParams) {
        // Both objects are emptied and saved, so the files then hold "{}". The next getGpmVar sees
        // an empty profile and reloads that empty file.
        if ("compassResetApplication".equals(aHook)) {
            // clean up the DataObjects
            this.rewardsData = new JSONObject();
            this.profileData = new JSONObject();
            saveData(DATA_TYPE_REWARDS);
            saveData(DATA_TYPE_PROFILE);
        }

        // get the function the resolver is trying to process
        if ("compassResolveFunction".equals(aHook)) {
            // get the current function string
            String functionString = (String) aHookParams.get("function");
            SurveyInstance instance = (SurveyInstance) aHookParams.get("survey_instance");

            //check if the requested function is our
            // note: it can happen that the same plugin reacts on different functions - so we have to be prepared for that
            if (SurveyExpressionEvaluator.isFunction(functionString, "gpmvar")) {
                // get the expression - which is the FIRST parameter of the function - if functions require multiple parameters, we
                // must some more advanced parsing behavior
                String expression = Script.unquoteString(Script.getFirstParameter(functionString));
                // get the result by evaluating the expression
                String result = getGpmVar(expression);
                // set the funciton resolved value under the key "value"
                aHookParams.put("value", instance.expressionEvaluator.new OperandValue(Script.unquoteString(result)));
                // Returning here skips the remaining hook checks for this call.
                return;
            }
        }

        // Missing keys come back as "n/a". KwpPlugin reads gpm_businessId through this hook and
        // tests for that string.
        if ("getGpmVar".equals(aHook)) {
            String result = getGpmVar((String)aHookParams.get("var"));
            aHookParams.put("value", result);
        }

        if (aHook.equals("binaryPacketArrived")) {
            BinaryPacket packet = (BinaryPacket) aHookParams.get("packet");
            // The packet's binary type picks which object it replaces. Other types are ignored.
            if ("gtmlsr-panel-rewards".equals(packet.getBinaryType())) {
                try {
                    handleIncomingDataPacket(packet, DATA_TYPE_REWARDS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ("gtmlsr-panel-profile".equals(packet.getBinaryType())) {
                try {
                    handleIncomingDataPacket(packet, DATA_TYPE_PROFILE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The profile is loaded lazily. While it stays empty, every call reads the file again.
     */
    public String getGpmVar (String aVarName)
    {
        if(profileData == null || profileData.length() == 0) {
            loadData(DATA_TYPE_PROFILE);
        }

        // A key that is absent from the profile yields GPM_VAR_NOTFOUND.
        return profileData.optString(aVarName, GPM_VAR_NOTFOUND);
    }

    /**
     * readUTF expects the 2-byte length prefix that writeUTF in saveData produces. Any failure,
     * such as a missing file or invalid JSON, leaves the current object unchanged and is only
     * logged. An unknown type does nothing.
     */
    public void loadData(String pType)
    {
        DataInputStream in = null;
        try
        {
            if (pType.equals(DATA_TYPE_REWARDS))
            {
                in = new DataInputStream(new FileInputStream(getFile(pType)));
                rewardsData = new JSONObject(in.readUTF());
            } else if (pType.equals(DATA_TYPE_PROFILE))
            {
                in = new DataInputStream(new FileInputStream(getFile(pType)));
                profileData = new JSONObject(in.readUTF());
            }
        } catch (Exception e)
        {
            Console.println("Data file of type "+pType+" doesn't exist!");
        } finally
        {
            if (in != null)
            {
                try { in.close(); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * writeUTF caps the encoded text at 65535 bytes. Larger data throws, and that exception is
     * only printed; the text is encoded before the file is opened, so the stored file is kept
     * then. An unknown type writes nothing.
     */
    public void saveData(String pType)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            if (pType.equals(DATA_TYPE_REWARDS))
            {
                out.writeUTF(rewardsData.toString());
            } else if (pType.equals(DATA_TYPE_PROFILE))
            {
                out.writeUTF(profileData.toString());
            }
            if (bytes.size() > 0)
            {
                try (FileOutputStream file = new FileOutputStream(getFile(pType))) { bytes.writeTo(file); }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public File getFile(String pType)
    {
        File mainFolder = LumiCompassLibPlugin.createLCFolder();
        File result;
        if (pType.equals(DATA_TYPE_REWARDS))
        {
            result = new File(mainFolder, DATA_FILE_REWARDS);
        } else if (pType.equals(DATA_TYPE_PROFILE))
        {
            result = new File(mainFolder, DATA_FILE_PROFILE);
        } else
        {
            // Any type other than rewards or profile maps to temp.json.
            result = new File(mainFolder, "temp.json");
        }
        return result;
    }

    /**
     * Bytes are decoded with the platform default charset. Invalid JSON throws before any field is
     * touched, so the previous data and file are kept. Valid data replaces the whole object, with
     * no merge.
     */
    public void handleIncomingDataPacket(BinaryPacket pPacket, String pType) throws JSONException
    {
        JSONObject data = new JSONObject(new String(pPacket.getBinaryData()));
        System.out.println("DATA ARRIVED: "+data);
        if (pType.equals(DATA_TYPE_REWARDS))
        {
            rewardsData = data;
        } else if (pType.equals(DATA_TYPE_PROFILE))
        {
            profileData = data;
        }
        saveData(pType);
    }
}
