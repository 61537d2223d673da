/*
 * Maps Re4ctor hook names onto one shared barcode picker. initPlugin must run first, because
 * initBelritra builds the picker from the application context stored there. initBelritra reads the
 * licence key from the content object and returns the picker's view. Two hooks start and stop
 * scanning, and getBelritraBarcode copies the last scan into the caller's params map.
 */
package com.drabevan.belritra;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.content.ContentObject;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.util.Map;

/**
 * Connects the Belritra picker to the Re4ctor hooks. Every hook except initBelritra does nothing
 * until a picker exists.
 */
public class BelritraPlugin extends Re4ctorPlugin {

    BelritraBarcodePicker belritraBarcodePicker = null;
    Re4ctorApplication reactorApplication;
    ReactorController reactorController;

    private String belritraScannerLicenceKey = null;

    @Override
    public void initPlugin(Re4ctorApplication reactorApplication) {
        this.reactorApplication = reactorApplication;
        this.reactorController = reactorApplication.getController();
    }

    @Override
    public void handleHook(String hook, Map<String, Object> params) {
        // Hook names must match exactly, and any other name falls through with no effect.
        if (hook.equals("initBelritra")) {
            // The params map must carry a ContentObject under content_object, or the cast or the
            // property lookup throws.
            ContentObject sceneObject = (ContentObject) params.get("content_object");
            belritraScannerLicenceKey = sceneObject.getPropertyString("belritra_scanner_licence_key_android",null);
            // A missing or blank key skips creation, but a picker from an earlier initBelritra is
            // kept and still returned below.
            if (belritraScannerLicenceKey != null && !belritraScannerLicenceKey.trim().equals("")) {
                // Each initBelritra call with a usable key builds a new picker and replaces the
                // reference to the earlier one.
                belritraBarcodePicker = new BelritraBarcodePicker(reactorApplication.getApplicationContext(),belritraScannerLicenceKey);
            }
            if (belritraBarcodePicker != null) {
                params.put("belritra_barcode_picker", belritraBarcodePicker.getDataCaptureView());
            }
        } else if (hook.equals("startBelritraScanning")) {
            if (belritraBarcodePicker != null)
                belritraBarcodePicker.resumeFrameSource();
        } else if (hook.equals("stopBelritraScanning")) {
            if (belritraBarcodePicker != null)
                belritraBarcodePicker.pauseFrameSource();
        }  else if (hook.equals("getBelritraBarcode")) {
            if (belritraBarcodePicker != null) {
                // Both values are null when nothing has been scanned yet, and they repeat the last
                // scan if no new one has happened since.
                params.put("scanned_barcode_text", belritraBarcodePicker.getScannedBarcodeText());
                params.put("scanned_barcode_format", belritraBarcodePicker.getScannedBarcodeFormat());
            }
        }
    }

}
