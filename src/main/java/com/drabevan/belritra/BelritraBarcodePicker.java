/*
 * Builds a barcode capture pipeline from a licence key, attaches the default camera as its frame
 * source, and exposes a capture view with a torch switch and a rectangular viewfinder. The
 * constructor must finish before any other method is used, and the camera is only switched on by
 * resumeFrameSource. Each accepted scan disables capture, so only one barcode is reported until
 * resumeFrameSource runs again. The scan stores its text and readable format in fields that the
 * getters read back, and it raises the belritraDidScanBarcode hook on the UI thread.
 */
package com.drabevan.belritra;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.dorvovik.ReactorController;
import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureListener;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSession;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSettings;
import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.barcode.data.Symbology;
import com.belritra.datacapture.barcode.data.SymbologyDescription;
import com.belritra.datacapture.barcode.data.SymbologySettings;
import com.belritra.datacapture.barcode.ui.overlay.BarcodeCaptureOverlay;
import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.common.feedback.Feedback;
import com.belritra.datacapture.core.data.FrameData;
import com.belritra.datacapture.core.source.Camera;
import com.belritra.datacapture.core.source.CameraSettings;
import com.belritra.datacapture.core.source.FrameSourceState;
import com.belritra.datacapture.core.ui.DataCaptureView;
import com.belritra.datacapture.core.ui.control.TorchSwitchControl;
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a Belritra barcode capture and its camera view. It keeps only the last scanned text and
 * format and reports each scan through the belritraDidScanBarcode hook.
 */
public class BelritraBarcodePicker implements BarcodeCaptureListener {
    private static final String TAG = "CSBarcodePicker";

    /**
     * Both fields stay null until the first reported scan and are overwritten by each later one,
     * so the getters return null before any scan.
     */
    private String scannedBarcodeText = null;
    private String scannedBarcodeFormat = null;
    Context currentContext;
    private DataCaptureView dataCaptureView;

    private DataCaptureContext dataCaptureContext;
    private BarcodeCapture barcodeCapture;
    private Camera camera;

    public BelritraBarcodePicker(Context context, final String belritraScannerLicenceKey) {

        this.currentContext = context;

        // The context is created first because the capture mode, the frame source and the view are
        // all bound to it.
        dataCaptureContext = DataCaptureContext.forLicenseKey(belritraScannerLicenceKey);

        BarcodeCaptureSettings captureSettings = getBelritraSDKScanSettings();
        barcodeCapture = BarcodeCapture.forDataCaptureContext(dataCaptureContext, captureSettings);

        // Registering this object is what routes recognitions into onBarcodeScanned below.
        barcodeCapture.addListener(this);

        CameraSettings cameraSettings = BarcodeCapture.createRecommendedCameraSettings();
        camera = Camera.getDefaultCamera(cameraSettings);
        // Throws instead of returning a picker with no frame source. BelritraPlugin does not catch
        // this, so it propagates out of the initBelritra hook.
        if (camera == null) {
            Log.e(TAG, "BelritraBarcodePicker depends on a camera, which failed to initialize.");
            throw new IllegalStateException("BelritraBarcodePicker depends on a camera, which failed to initialize.");
        }

        // The camera is attached but not started here, so no frames are captured until
        // resumeFrameSource switches it on.
        dataCaptureContext.setFrameSource(camera);

        dataCaptureView = DataCaptureView.newInstance(context, dataCaptureContext);
        TorchSwitchControl torchSwitch = new TorchSwitchControl(context);
        dataCaptureView.addControl(torchSwitch);

        // The overlay ties the capture mode to the view, and the viewfinder is drawn through that
        // overlay.
        BarcodeCaptureOverlay overlay = BarcodeCaptureOverlay.newInstance(barcodeCapture, dataCaptureView);
        RectangularViewfinder viewfinder = new RectangularViewfinder();
        overlay.setViewfinder(viewfinder);

        // no sound or vibration on a successful scan
        barcodeCapture.getFeedback().setSuccess(new Feedback(null, null));

    }

    /**
     * Enables exactly eleven symbologies, and a barcode of any other symbology is not reported.
     */
    private BarcodeCaptureSettings getBelritraSDKScanSettings() {

        BarcodeCaptureSettings barcodeCaptureSettings = new BarcodeCaptureSettings();

        Set<Symbology> symbologies = new HashSet<Symbology>();
        symbologies.add(Symbology.CODE128);
        symbologies.add(Symbology.CODE39);
        symbologies.add(Symbology.CODE93);
        symbologies.add(Symbology.EAN13_UPCA);
        symbologies.add(Symbology.UPCE);
        symbologies.add(Symbology.EAN8);
        symbologies.add(Symbology.INTERLEAVED_TWO_OF_FIVE);
        symbologies.add(Symbology.GS1_DATABAR);
        symbologies.add(Symbology.GS1_DATABAR_EXPANDED);
        symbologies.add(Symbology.QR);
        symbologies.add(Symbology.DATA_MATRIX);

        barcodeCaptureSettings.enableSymbologies(symbologies);
        // The extension applies only to the EAN13_UPCA settings, so the other enabled symbologies
        // are left with their default settings.
        SymbologySettings symbologySettings = barcodeCaptureSettings.getSymbologySettings(Symbology.EAN13_UPCA);
        symbologySettings.setExtensionEnabled("remove_leading_upca_zero", true);

        return barcodeCaptureSettings;
    }


    /**
     * Capture is disabled before the camera is turned off, and the null callback means the caller
     * gets no notice when the state change completes.
     */
    public void pauseFrameSource() {
        barcodeCapture.setEnabled(false);
        camera.switchToDesiredState(FrameSourceState.OFF, null);
    }

    /**
     * Re-enabling capture is needed after every scan, because onBarcodeScanned disables it, and a
     * resume then allows the next barcode to be reported.
     */
    public void resumeFrameSource() {
        barcodeCapture.setEnabled(true);
        camera.switchToDesiredState(FrameSourceState.ON, null);
    }

    public String getScannedBarcodeText() {
        return scannedBarcodeText;
    }

    public String getScannedBarcodeFormat() {
        return scannedBarcodeFormat;
    }

    public View getDataCaptureView() {
        return dataCaptureView;
    }


    @Override
    public void onObservationStarted(@NonNull BarcodeCapture barcodeCapture) {

    }

    @Override
    public void onObservationStopped(@NonNull BarcodeCapture barcodeCapture) {

    }

    @Override
    public void onBarcodeScanned(@NonNull BarcodeCapture barcodeCapture, @NonNull BarcodeCaptureSession barcodeCaptureSession, @NonNull FrameData frameData) {
        Barcode barcode;
        // The stored text and format are left unchanged when this frame brought no new barcodes.
        if (barcodeCaptureSession.getNewlyRecognizedBarcodes().isEmpty()) {
            // no barcode recognized yet
            return;
        }

        // Only the first newly recognized barcode is kept, and any others recognized in the same
        // frame are dropped.
        barcode = barcodeCaptureSession.getNewlyRecognizedBarcodes().get(0);
        // Capture is disabled while the camera stays on, so later frames report nothing until
        // resumeFrameSource is called.
        barcodeCapture.setEnabled(false);

        scannedBarcodeText = barcode.getData();

        SymbologyDescription symbologyDescription = SymbologyDescription.create(barcode.getSymbology());

        // The format is stored as the description's readable name, not as the Symbology enum
        // value.
        scannedBarcodeFormat = symbologyDescription.getReadableName();
        // The runnable reads both fields when it runs on the root activity's UI thread, not at the
        // moment it is posted.
        ReactorController.reactorController.rootActivity.runOnUiThread(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("scanned_barcode_text", scannedBarcodeText);
                params.put("scanned_barcode_format", scannedBarcodeFormat);
                ReactorController.reactorController.getHookManager().throwHook("belritraDidScanBarcode", params);
            }
        });


    }

    /**
     * Per-frame session updates are ignored, and only onBarcodeScanned changes state.
     */
    @Override
    public void onSessionUpdated(@NonNull BarcodeCapture barcodeCapture, @NonNull BarcodeCaptureSession barcodeCaptureSession, @NonNull FrameData frameData) {

    }
}
