/*
 * Connects the core's hook calls to the SayUI screen on top of the UI stack. Each call looks up
 * the shown screen once through getShownScreen, which unwraps the SayUI controller from the top
 * view controller. A hook acts only when that screen is of the kind it needs. Scanner hooks are
 * passed on as new hooks through the same hook manager, and the Belritra results are copied back
 * into the caller's map.
 */
package com.drabevan.say.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.drabevan.say.ui.contentmodels.SayUILoginReactorModel;
import com.drabevan.say.ui.controllers.SayUIBarcodeInputViewController;
import com.drabevan.say.ui.controllers.SayUINotificationCenterViewController;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.ui.controller.Re4ctorViewController;

import java.util.HashMap;
import java.util.Map;

/**
 * Installs the SayUI screens into the core and joins the hooks that reach them: the login target
 * "__sayuilogin", the activity's pause, resume and permission results, the notification center
 * refresh, and the barcode screen's scanner hooks to the Belritra plugin's.
 */
public class SayUILibPlugin extends Re4ctorPlugin {

    public Drawable logoImage;
    public Drawable topBarImage;

    @Override
    public void initPlugin(Re4ctorApplication reactorApplication) {
        // The inherited field must be set before any hook arrives; getShownScreen returns null
        // while it is unset.
        reactorController = reactorApplication.getController();
        // A null theme loads the drawable without applying any theme attributes.
        logoImage = reactorApplication.getResources().getDrawable(R.drawable.say_ui_logo, null);
        topBarImage = reactorApplication.getResources().getDrawable(R.drawable.say_ui_top_bar, null);
        // ReactorUIController.show builds every screen through the factory installed here, which
        // is handed this plugin.
        reactorController.setUIFactory(new SayUILibUIFactory(this));
    }

    @Override
    public void handleHook(String hook, Map<String, Object> params) {
        // Null when the top screen is not a SayUI screen, so the pause, resume and screen-specific
        // hooks then do nothing.
        SayUIViewController screen = getShownScreen();
        if (hook.equals("handleMacro")) {
            // the success target of the login's connect on demand
            if ("__sayuilogin".equals(params.get("macro")) && screen != null && screen.getModel() instanceof SayUILoginReactorModel) {
                ((SayUILoginReactorModel) screen.getModel()).SendLoginPacket();
                // Left unset for any other macro or screen, so a different handler may still take
                // __sayuilogin.
                params.put("handled", true);
            }
        } else if (hook.equals("activityOnPause")) {
            if (screen != null)
                screen.onActivityPause();
        } else if (hook.equals("activityOnResume")) {
            if (screen != null)
                screen.onActivityResume();
        } else if (hook.equals("onRequestPermissionsResult")) {
            if (screen instanceof SayUIBarcodeInputViewController) {
                ((SayUIBarcodeInputViewController) screen).onRequestPermissionsResult((Integer) params.get("requestCode"), (String[]) params.get("permissions"), (int[]) params.get("grantResults"));
            }
        } else if (hook.equals("notificationCenterUpdate")) {
            // the list may change on another thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Read again inside the runnable, because by the time the main thread runs it
                    // the screen captured above may no longer be on top.
                    SayUIViewController shown = getShownScreen();
                    if (shown instanceof SayUINotificationCenterViewController) {
                        ((SayUINotificationCenterViewController) shown).updateNotificationCenterList();
                    }
                }
            });
        } else if (hook.equals("initBarcode")) {
            // the barcode screen names its question: it may not be shown yet
            Map<String, Object> belritraParams = new HashMap<String, Object>();
            // Only content_object is passed on; the Belritra handler writes its picker into this
            // same map.
            belritraParams.put("content_object", params.get("content_object"));
            reactorController.getHookManager().throwHook("initBelritra", belritraParams);
            // When no handler supplies a picker, barcode_view stays unset in the caller's map.
            if (belritraParams.get("belritra_barcode_picker") != null)
                params.put("barcode_view", belritraParams.get("belritra_barcode_picker"));
        } else if (hook.equals("barcodeScannerStart")) {
            reactorController.getHookManager().throwHook("startBelritraScanning", new HashMap<String, Object>());
        } else if (hook.equals("barcodeScannerStop") || hook.equals("barcodeScannerPause")) {
            // Pause and stop are handled the same way; only barcodeScannerStart resumes scanning.
            reactorController.getHookManager().throwHook("stopBelritraScanning", new HashMap<String, Object>());
        } else if (hook.equals("belritraDidScanBarcode")) {
            // A scan reaches the barcode screen only while that screen is shown; otherwise it is
            // dropped.
            if (screen instanceof SayUIBarcodeInputViewController) {
                ((SayUIBarcodeInputViewController) screen).barcodeScannerDidScan((String) params.get("scanned_barcode_text"), (String) params.get("scanned_barcode_format"));
            }
        }
    }

    /**
     * The SayUI screen now shown, or null.
     */
    private SayUIViewController getShownScreen() {
        if (reactorController == null || reactorController.uiController == null)
            return null;
        Re4ctorViewController vc = reactorController.uiController.getCurrentViewController();
        // Only SayUI wrappers carry an inner controller, so core screens such as WebViewController
        // return null here.
        if (vc instanceof SayUIRe4ctorViewController) {
            return ((SayUIRe4ctorViewController) vc).getSayUIViewController();
        }
        return null;
    }
}
