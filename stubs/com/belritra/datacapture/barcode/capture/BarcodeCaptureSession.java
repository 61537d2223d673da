// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// barcodes found in the frame just processed.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Barcode;

import java.util.Collections;
import java.util.List;

public final class BarcodeCaptureSession {

    private final List<Barcode> newlyRecognizedBarcodes;

    BarcodeCaptureSession(List<Barcode> newlyRecognizedBarcodes) {
        this.newlyRecognizedBarcodes = Collections.unmodifiableList(newlyRecognizedBarcodes);
    }

    public List<Barcode> getNewlyRecognizedBarcodes() {
        return newlyRecognizedBarcodes;
    }
}
