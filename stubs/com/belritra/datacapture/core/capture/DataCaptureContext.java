// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// context that capture modes and the camera attach to. It has no licence service to ask, so it
// refuses every licence key, and no capture of its contexts reports a barcode.
package com.belritra.datacapture.core.capture;

import com.belritra.datacapture.core.source.FrameSource;

public final class DataCaptureContext {

    /** The context the device camera feeds: the last one given a frame source. */
    private static DataCaptureContext fedContext;

    private FrameSource frameSource;

    private DataCaptureContext() {
    }

    public static DataCaptureContext forLicenseKey(String licenseKey) {
        return new DataCaptureContext();
    }

    /**
     * The device has one camera, so a context that takes it leaves the one before without frames.
     */
    public void setFrameSource(FrameSource frameSource) {
        if (fedContext != null && fedContext != this) {
            fedContext.frameSource = null;
        }
        fedContext = this;
        this.frameSource = frameSource;
    }

    public boolean isLicensed() {
        return false;
    }

    public FrameSource getFrameSource() {
        return frameSource;
    }
}
