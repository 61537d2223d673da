// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// camera's settings, which the stand-in camera does not need.
package com.belritra.datacapture.core.source;

public final class CameraSettings {
}
