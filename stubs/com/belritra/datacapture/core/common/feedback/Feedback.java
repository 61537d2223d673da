// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// vibration and sound given on a scan. The stand-in gives none, so neither is used.
package com.belritra.datacapture.core.common.feedback;

public final class Feedback {

    public Feedback(Object vibration, Object sound) {
    }
}
