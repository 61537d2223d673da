/*
 * Connects the AdMob SDK to the Re4ctor host as a plugin: initPlugin registers it as a section
 * listener, starts the Mobile Ads SDK and launches a background lookup of the advertising ID. The
 * host then drives everything through handleHook, which reads and writes a shared context map. It
 * answers ID requests from the two volatile fields the lookup task fills, builds banner views and
 * destroys, pauses or resumes them, and reruns the lookup whenever the activity resumes.
 * destroyPlugin undoes the listener registration.
 */
package com.drabevan.admob;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.util.Map;

public class AdMobPlugin extends Re4ctorPlugin {
    private static final String TAG = "AdMobLibPlugin";

    private Re4ctorApplication reactorApplication;

    private ReactorController reactorController;

    // Written by the lookup task and read by the hook on the main thread: the flag is written
    // before the ID and read after it, so a hook that sees a new ID sees its opt-out flag too.
    private volatile String advertisingId = null;

    private volatile boolean limitedAdTracking = false;

    @Override
    public void initPlugin(Re4ctorApplication reactorApplication) {

        // Registration and the SDK start sit in separate try blocks, so a failure while
        // registering is logged and the ads SDK still starts.
        try {
            Log.d(TAG, "Init.");

            this.reactorApplication = reactorApplication;
            ReactorController controller = this.reactorApplication.getController();
            controller.registerSectionListener(this);

            this.reactorController = controller;
        }
        catch (Exception ex) {
            Log.d(TAG, "Int exception");
        }

        try {
            MobileAds.initialize(reactorApplication, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d(TAG, "MobileAds initialization complete.");
                }
            });

            // The ID lookup runs as an AsyncTask because the advertising ID client blocks and must
            // not be called on the main thread.
            new GetGAIDTask().execute();

        } catch (Exception e) {
            Log.d(TAG, "Exception when initializing");
        }
    }

    @Override
    public void destroyPlugin() {
        Log.d(TAG, "Destroy.");
        this.reactorController.removeSectionListener(this);
    }

    @Override
    public void handleHook(String hookId, Map<String, Object> context) {
        // Unknown hook IDs fall through the switch and leave the context untouched.
        switch (hookId) {
            case "getAdvertisingId": {
                String id = this.advertisingId;

                if (id == null) {
                    id = "0";
                }

                if (limitedAdTracking) {
                    id = "0";
                }

                context.put("advertising_id", id);
                break;
            }
            case "getAdMobView": {
                // Without an ad_unit_id nothing is put under admob_view, and a failure while
                // building or loading the banner is logged with the same result.
                String adUnitId = (String)context.get("ad_unit_id");
                if (adUnitId != null) {
                    try {
                        AdView adView = new AdView(this.reactorApplication);
                        adView.setAdSize(AdSize.SMART_BANNER);
                        adView.setAdUnitId(adUnitId);

                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                        context.put("admob_view", adView);
                    } catch (Exception exception) {
                        Log.d(TAG, "Exception when getting admobview");
                    }
                }
                break;
            }
            case "destroyAdMobView": {
                // The value is cast to View before the instanceof test; a null entry passes the
                // cast and is then skipped, as is any View that is not an AdView, and the pause
                // and resume hooks below work the same way.
                View adviewObject = (View)context.get("admob_view");
                if (adviewObject instanceof AdView) {
                    AdView adView = (AdView)adviewObject;
                    adView.destroy();
                }
                break;
            }
            case "pauseAdMobView": {
                View adviewObject = (View)context.get("admob_view");
                if (adviewObject instanceof AdView) {
                    AdView adView = (AdView)adviewObject;
                    adView.pause();
                }
                break;
            }
            case "resumeAdMobView": {
                View adviewObject = (View)context.get("admob_view");
                if (adviewObject instanceof AdView) {
                    AdView adView = (AdView)adviewObject;
                    adView.resume();
                }
                break;
            }
            case "activityOnResume": {
                // Rerunning the lookup on each resume picks up a reset ID or a changed opt-out
                // setting made while the app was away.
                new GetGAIDTask().execute();
                break;
            }
        }
    }

    /**
     * If the client returns null or throws, both fields keep their previous values, so
     * getAdvertisingId keeps answering with the last known ID or "0".
     */
    private class GetGAIDTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(reactorApplication);
                if (null != info) {
                    AdMobPlugin.this.limitedAdTracking = info.isLimitAdTrackingEnabled();
                    AdMobPlugin.this.advertisingId = info.getId();
                    return AdMobPlugin.this.advertisingId;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }
}
