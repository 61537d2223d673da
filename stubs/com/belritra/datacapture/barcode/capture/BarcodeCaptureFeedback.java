// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// feedback given on a scan (the stand-in gives none).
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.core.common.feedback.Feedback;

public final class BarcodeCaptureFeedback {

    public void setSuccess(Feedback success) {
    }
}
