// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): a
// source of camera frames.
package com.belritra.datacapture.core.source;

public interface FrameSource {
    FrameSourceState getCurrentState();
}
