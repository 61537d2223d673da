package com.privanix.kwp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.CompositeTarget;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.TextBox;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards an SSO token from the launch intent to the login section, and fetches a panelhome
 * access token that is cached until shortly before it expires.
 */
public class KwpPlugin extends Re4ctorPlugin {
    private static final String TAG = "KWPlugin";
    private static final String KWP_HOOK_ACTIVITY_ON_RESUME = "activityOnResume";
    private static final String KWP_HOOK_SAY_UI_LOGIN_VIEW_DID_APPEAR = "sayUILoginViewDidAppear";
    private static final String KWP_HOOK_GET_PANELHOME_ACCESS_TOKEN = "getPanelhomeAccessToken";
    private static final String KWP_HOOK_COMPASS_RESPONDENT_SAMPLES_ARRIVED = "compassRespondentSamplesArrived";
    private static final String KWP_SSO_TOKEN_PROPERTY = "kwp_sso_token";
    private static final String KWP_SECTION_PROPERTY_PANELHOME_API_KEY = "panelhome-api-key";
    private static final String KWP_SECTION_PROPERTY_PANELHOME_API_ENDPOINT = "panelhome-api-endpoint";

    private Re4ctorApplication reactorApplication;
    private ReactorController reactorController;

    private String panelHomeAccessToken;
    private long panelHomeAccessTokenExpiresAt;

    // =====================================================================================================================================================================
    // Plugin init / destroy
    // =====================================================================================================================================================================
    public KwpPlugin() {
    }

    @Override
    public void initPlugin(Re4ctorApplication app) {
        reactorApplication = app;
        reactorController = reactorApplication.getController();
    }

    @Override
    public void destroyPlugin() {

    }

    // =====================================================================================================================================================================
    // Hook consumation
    // =====================================================================================================================================================================
    @Override
    public void handleHook(String aHook, Map<String, Object> aHookParams) {
        if (aHook.equals(KWP_HOOK_ACTIVITY_ON_RESUME)) {
            Intent intent = (Intent) aHookParams.get("intent");
            // SSO only applies while no user is logged in yet.
            if (intent == null || intent.getExtras() == null || LumiCompassLibPlugin.getUserId() != null)
                return;

            String sso = intent.getStringExtra("sso");
            // The extra is removed so that a later resume with the same intent does not process
            // the token again.
            intent.removeExtra("sso");
            if (sso == null) {
                return;
            } else {
                // The token is persisted so that sayUILoginViewDidAppear can still send it if the
                // login view is not showing yet. handleSsoLogin deletes it after sending.
                Re4ctorApplication.currentApp.getStorageManager().setPersistentProperty(KWP_SSO_TOKEN_PROPERTY, sso);
            }

            // before the first screen (cold start) sayUILoginViewDidAppear sends the stored token
            if (reactorController.getCurrentUI() != null && reactorController.getCurrentUI().getObject().objectId.equals("login")) {
                handleSsoLogin(sso);
            }
        }

        if (aHook.equals(KWP_HOOK_SAY_UI_LOGIN_VIEW_DID_APPEAR)) {
            handleSsoLogin(Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty(KWP_SSO_TOKEN_PROPERTY));
        }

        if (aHook.equals(KWP_HOOK_GET_PANELHOME_ACCESS_TOKEN)) {
            getAccessToken(aHookParams);
        }

        if (aHook.equals("compassResetApplication")) {
            // An expiry of 0 forces a fresh token on the next request.
            this.panelHomeAccessToken = "";
            this.panelHomeAccessTokenExpiresAt = 0;
        }
    }


    private void getAccessToken(Map<String, Object> aHookParams) {
        ReactorSection section = (ReactorSection) aHookParams.get("section");

        //show loading screen
        section.invokeTarget("__load");
        // The hook params are marked handled before any lookup or failure, so every path counts as
        // handled.
        aHookParams.put("handled", true);

        //get user business id from gpm data
        Map<String, Object> hookParams = new HashMap<>();
        // The same map is reused for the next hook, so "var" and "value" are still in it when
        // compassGetRespondentSample is thrown.
        hookParams.put("var", "gpm_businessId");
        reactorController.getHookManager().throwHook("getGpmVar", hookParams);
        String panelistId = (String)hookParams.get("value");

        //get user country code from survey sample
        hookParams.put("alias", "company_variables");
        reactorController.getHookManager().throwHook("compassGetRespondentSample", hookParams);
        String attributes = (String)hookParams.get("result");

        // "n/a" is what getGpmVar returns for a missing key.
        if (panelistId.length() == 0 || panelistId.equalsIgnoreCase("n/a")) {
            section.invokeTarget("__unload");
            invokeErrorMessage("User not found (Error: 1001)");
            return;
        }

        String countryCode = "";
        try {
            if (attributes.length() == 0) {
                section.invokeTarget("__unload");
                invokeErrorMessage("User not found (Error: 1002)");
                return;
            }

            JSONObject attributesObject = new JSONObject(attributes);
            if (attributesObject.has("CountryCode")) {
                countryCode = attributesObject.getString("CountryCode");
            } else {
                section.invokeTarget("__unload");
                // A sample without CountryCode unloads without any error message.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            section.invokeTarget("__unload");
            return;
        }

        // The lambda below needs effectively final copies.
        final String finalCountryCode = countryCode;
        final String finalPanelistId = panelistId;

        //we get a new access token for the panelhome and cache it locally
        //the token is valid until token_expired_at_ts
        //if the panelhome-api responds with an error, we show an error message
        CompletableFuture.supplyAsync(() -> {
            try {
                // A token is refetched once fewer than 60 s remain. For example, with expiry
                // 1,700,000,000,000 ms the refetch starts at 1,699,999,940,000. An expiry of 0
                // always refetches.
                if (System.currentTimeMillis() > this.panelHomeAccessTokenExpiresAt - 60 * 1000) //we must check, if the current access token is only valid for 60 seconds or less
                    fetchAccessToken(section, finalPanelistId, finalCountryCode);
            } catch (IOException e) {
                e.printStackTrace();
                // An empty token makes openUrlWithToken return without navigating. The unload in
                // whenComplete still runs.
                return "";
            }
            return panelHomeAccessToken;
        }).thenAccept(result -> {
            String url = (String)aHookParams.get("web_item_url");
            String openInternal = (String)aHookParams.get("web_item_open_internal");
            openUrlWithToken(section, url, result, openInternal);
        }).whenComplete((result, e) -> {
            if (e != null)
                e.printStackTrace();
            //hide the loading screen
            section.invokeTarget("__unload");
        });
    }

    /**
     * The #PANEL_HOME_ACCESS_TOKEN# placeholder in the URL is replaced with the token. A null
     * aOpenInternal gives the one-argument __gotolink form.
     */
    private void openUrlWithToken(ReactorSection section, String aUrl, String aAccessToken, String aOpenInternal) {
        //token empty
        if (aAccessToken == null || aAccessToken.length() <= 0 || aAccessToken.trim().equals(""))
            return;

        String url = aUrl.replace("#PANEL_HOME_ACCESS_TOKEN#",aAccessToken);
        String gotolinkCommand = "__gotolink(" + url + ")";
        if (aOpenInternal != null) {
            gotolinkCommand = "__gotolink(" + url + "," + aOpenInternal + ",,__back)";
        }

        section.invokeTarget(gotolinkCommand);
    }

    private void fetchAccessToken(ReactorSection section, String panelistId, String countryCode) throws IOException {
        // Endpoint and key come from the controller's current section, not from the section passed
        // in.
        String endpoint = reactorController.getCurrentSection().getPropertyValue(KWP_SECTION_PROPERTY_PANELHOME_API_ENDPOINT);
        String apiKey = reactorController.getCurrentSection().getPropertyValue(KWP_SECTION_PROPERTY_PANELHOME_API_KEY);

        downloadUrl(section, endpoint, apiKey, panelistId, countryCode);
    }

    /**
     * The body is JSON in UTF-8, and both timeouts are 10 s. Every failure clears the token and
     * shows a coded message. Error codes: 1004 for HTTP status 400 or above, 1003 for an error
     * field with a success status, 1006 for no scope_token, 1007 for a JSON or I/O failure.
     */
    private void downloadUrl(ReactorSection section, String aUrl, String aApiKey, String aPanelistId, String aCountryCode) throws IOException {
        InputStream is = null;
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("panelist_id", aPanelistId);
            jsonParam.put("country_code", aCountryCode);

            URL url = new URL(aUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("x-api-key", aApiKey);
            conn.setRequestProperty("Content-Type", "application/json");

            OutputStream os = conn.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            osw.write(jsonParam.toString());
            osw.flush();
            osw.close();
            os.close();

            conn.connect();
            int responsecode = conn.getResponseCode();
            // For status 400 and above the error stream is read, and its JSON must carry "error".
            // Otherwise getString throws and the catch reports 1007. An error with no body has no
            // error stream, which reads as an empty response and so reports 1007 too.
            if (responsecode >= 400)
                is = conn.getErrorStream();
            else
                is = conn.getInputStream();

            String resp = is == null ? "" : readResponse(is);
            // the response carries the access token, so only the status is logged
            Log.d(TAG, "Panelhome response code: " + responsecode);

            JSONObject response = new JSONObject(resp);
            if (responsecode >= 400) {
                panelHomeAccessToken = "";

                section.invokeTarget("__unload");
                invokeErrorMessage(response.getString("error") + " (Error: 1004)");
            } else {
                if (response.has("error")) {
                    panelHomeAccessToken = "";

                    section.invokeTarget("__unload");
                    invokeErrorMessage(response.getString("error") + " (Error: 1003)");
                } else if (response.has("scope_token")) {
                    panelHomeAccessToken = response.getString("scope_token");
                    // token_expired_at_ts is in seconds. For example, 1,700,000,000 becomes
                    // 1,700,000,000,000 ms. When it is missing the value is 0, so the next request
                    // refetches.
                    panelHomeAccessTokenExpiresAt = response.optLong("token_expired_at_ts") * 1000;
                } else {
                    panelHomeAccessToken = "";

                    section.invokeTarget("__unload");
                    invokeErrorMessage("An exception occurred (Error: 1006)");
                }
            }
        } catch (JSONException | IOException e) {
            panelHomeAccessToken = "";

            section.invokeTarget("__unload");
            invokeErrorMessage("An exception occurred (Error: 1007)");
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    private void invokeErrorMessage(String message) {
        // downloadUrl runs on the async pool, so changes to section objects are posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ContentObject errorTemplate = reactorController.getCurrentSection().getObject("$lc_panelhome_error");
                ContentObject clone = errorTemplate == null ? null : errorTemplate.cloneObject();
                // Nothing is shown unless the $lc_panelhome_error template clones to a TextBox.
                // The clone is added under the id panelhome_error, which leaves the template
                // unchanged.
                if (clone instanceof TextBox) {
                    TextBox errorObject = (TextBox) clone;
                    errorObject.setObjectId("panelhome_error");
                    errorObject.setText(message);

                    reactorController.getCurrentSection().addReplaceObject(errorObject);
                    reactorController.getCurrentSection().invokeTarget(errorObject.objectId);
                }
            }
        });
    }

    private String readResponse(InputStream aIS) throws IOException {
        // readLine drops line breaks, and the default charset is used. That is fine for the JSON
        // parsing done on the result.
        BufferedReader reader = new BufferedReader(new InputStreamReader(aIS));
        StringBuilder responseStrBuilder = new StringBuilder();
        String inputStr;
        while ((inputStr = reader.readLine()) != null)
            responseStrBuilder.append(inputStr);

        return responseStrBuilder.toString();
    }

    private void handleSsoLogin(String sso) {
        if (sso == null) {
            return;
        }

        ReactorSection currentSection = reactorController.getCurrentSection();

        ContentObject startSingleSignOnWithUrlObj = currentSection.getObject("startSingleSignOnWithUrl");
        // Every target of the startSingleSignOnWithUrl composite is invoked in order before the
        // packet is sent.
        if (startSingleSignOnWithUrlObj instanceof CompositeTarget) {
            CompositeTarget target = (CompositeTarget) startSingleSignOnWithUrlObj;
            String[] targets = target.getTargets();
            for (String t : targets) {
                currentSection.invokeTarget(t);
            }
        }

        // The token travels as an answer nested inside single_sign_on_packet.
        ReactorPacket singlePacket = new AnswerPacket(currentSection.getId(), "kwp_single_sign_on.encodedurl", sso);
        ReactorPacket packet = new AnswerPacket(currentSection.getId(), "single_sign_on_packet", new ReactorPacket[] { singlePacket });
        currentSection.sendPacket(packet);

        // Removing the stored token means it is sent only once.
        Re4ctorApplication.currentApp.getStorageManager().removePersistentProperty(KWP_SSO_TOKEN_PROPERTY);
    }
}
