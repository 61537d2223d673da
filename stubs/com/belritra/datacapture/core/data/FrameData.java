// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// camera frame a scan came from (the stand-in's frames carry no image).
package com.belritra.datacapture.core.data;

public interface FrameData {
}
