// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here).
package com.belritra.datacapture.core.source;

public enum FrameSourceState {
    ON,
    OFF
}
