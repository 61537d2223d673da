// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// barcode capture mode. The stand-in camera sees no picture: a run or a test shows it a barcode
// with presentBarcode, and every capture that could see it reports the scan to its listeners; as
// every licence key is refused, none can.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.barcode.data.Symbology;
import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.data.FrameData;
import com.belritra.datacapture.core.source.CameraSettings;
import com.belritra.datacapture.core.source.FrameSource;
import com.belritra.datacapture.core.source.FrameSourceState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class BarcodeCapture {

    private static final Set<BarcodeCapture> captures = Collections.newSetFromMap(new WeakHashMap<>());

    private final DataCaptureContext context;
    private final BarcodeCaptureSettings settings;
    private final List<BarcodeCaptureListener> listeners = new ArrayList<>();
    private final BarcodeCaptureFeedback feedback = new BarcodeCaptureFeedback();
    private boolean enabled = true;

    private BarcodeCapture(DataCaptureContext context, BarcodeCaptureSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public static BarcodeCapture forDataCaptureContext(DataCaptureContext context, BarcodeCaptureSettings settings) {
        BarcodeCapture capture = new BarcodeCapture(context, settings);
        captures.add(capture);
        return capture;
    }

    public static CameraSettings createRecommendedCameraSettings() {
        return new CameraSettings();
    }

    public void addListener(BarcodeCaptureListener listener) {
        listeners.add(listener);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BarcodeCaptureFeedback getFeedback() {
        return feedback;
    }

    /**
     * Shows a barcode to the device camera, on the calling thread. A capture reports it to its
     * listeners (onBarcodeScanned, then onSessionUpdated) only while it is enabled, its context
     * is licensed (never, see DataCaptureContext), its context
     * is the one the camera feeds, the camera is ON and the symbology is enabled in its settings.
     * With the EAN13_UPCA extension "remove_leading_upca_zero", a 13-digit code with a leading 0
     * is reported as its 12-digit UPC-A form.
     *
     * @return whether any capture reported the barcode
     */
    public static boolean presentBarcode(String data, Symbology symbology) {
        boolean scanned = false;
        for (BarcodeCapture capture : new ArrayList<>(captures)) {
            scanned |= capture.scan(data, symbology);
        }
        return scanned;
    }

    private boolean scan(String data, Symbology symbology) {
        FrameSource camera = context.getFrameSource();
        if (!enabled || !context.isLicensed() || camera == null || camera.getCurrentState() != FrameSourceState.ON
                || data == null || data.isEmpty() || !settings.isEnabled(symbology)) {
            return false;
        }
        if (symbology == Symbology.EAN13_UPCA && data.length() == 13 && data.charAt(0) == '0'
                && settings.getSymbologySettings(symbology).isExtensionEnabled("remove_leading_upca_zero")) {
            data = data.substring(1);
        }
        List<Barcode> found = new ArrayList<>();
        found.add(new Barcode(data, symbology));
        BarcodeCaptureSession session = new BarcodeCaptureSession(found);
        FrameData frame = new FrameData() { };
        for (BarcodeCaptureListener listener : new ArrayList<>(listeners)) {
            listener.onBarcodeScanned(this, session, frame);
            listener.onSessionUpdated(this, session, frame);
        }
        return true;
    }
}
