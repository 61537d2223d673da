// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): a
// viewfinder drawn over the camera preview.
package com.belritra.datacapture.core.ui.viewfinder;

public interface Viewfinder {
}
