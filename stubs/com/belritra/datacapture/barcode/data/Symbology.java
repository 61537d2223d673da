// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// barcode types the app enables.
package com.belritra.datacapture.barcode.data;

public enum Symbology {
    CODE128,
    CODE39,
    CODE93,
    EAN13_UPCA,
    UPCE,
    EAN8,
    INTERLEAVED_TWO_OF_FIVE,
    GS1_DATABAR,
    GS1_DATABAR_EXPANDED,
    QR,
    DATA_MATRIX
}
