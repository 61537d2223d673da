// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): a
// control shown over the camera preview.
package com.belritra.datacapture.core.ui.control;

public interface Control {
}
