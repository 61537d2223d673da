// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): what
// a barcode capture tells its listeners.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.core.data.FrameData;

public interface BarcodeCaptureListener {
    void onObservationStarted(BarcodeCapture barcodeCapture);

    void onObservationStopped(BarcodeCapture barcodeCapture);

    void onBarcodeScanned(BarcodeCapture barcodeCapture, BarcodeCaptureSession session, FrameData frameData);

    void onSessionUpdated(BarcodeCapture barcodeCapture, BarcodeCaptureSession session, FrameData frameData);
}
