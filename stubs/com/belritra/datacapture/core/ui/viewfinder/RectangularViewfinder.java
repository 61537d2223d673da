// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): a
// rectangular viewfinder (the stand-in draws none).
package com.belritra.datacapture.core.ui.viewfinder;

public final class RectangularViewfinder implements Viewfinder {
}
