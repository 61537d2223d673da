// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// device camera. Frames flow only while it is ON; a barcode is shown to it with
// BarcodeCapture.presentBarcode.
package com.belritra.datacapture.core.source;

public final class Camera implements FrameSource {

    /** The device has one camera: switching one handle ON switches the one on before OFF. */
    private static Camera cameraOn;

    private FrameSourceState state = FrameSourceState.OFF;

    private Camera() {
    }

    /** A new handle on the device camera, switched OFF. */
    public static Camera getDefaultCamera(CameraSettings settings) {
        return new Camera();
    }

    /** Switches at once, then runs whenDone if given. */
    public void switchToDesiredState(FrameSourceState desiredState, Runnable whenDone) {
        if (desiredState == FrameSourceState.ON) {
            if (cameraOn != null && cameraOn != this) {
                cameraOn.state = FrameSourceState.OFF;
            }
            cameraOn = this;
        } else if (cameraOn == this) {
            cameraOn = null;
        }
        state = desiredState;
        if (whenDone != null) {
            whenDone.run();
        }
    }

    @Override
    public FrameSourceState getCurrentState() {
        return state;
    }
}
