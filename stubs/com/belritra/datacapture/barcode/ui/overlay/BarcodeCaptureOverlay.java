// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// overlay drawn over the camera preview (the stand-in draws none).
package com.belritra.datacapture.barcode.ui.overlay;

import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.core.ui.DataCaptureView;
import com.belritra.datacapture.core.ui.viewfinder.Viewfinder;

public final class BarcodeCaptureOverlay {

    private BarcodeCaptureOverlay() {
    }

    public static BarcodeCaptureOverlay newInstance(BarcodeCapture barcodeCapture, DataCaptureView view) {
        return new BarcodeCaptureOverlay();
    }

    public void setViewfinder(Viewfinder viewfinder) {
    }
}
