// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): a
// decoded barcode.
package com.belritra.datacapture.barcode.data;

public final class Barcode {

    private final String data;
    private final Symbology symbology;

    public Barcode(String data, Symbology symbology) {
        this.data = data;
        this.symbology = symbology;
    }

    public String getData() {
        return data;
    }

    public Symbology getSymbology() {
        return symbology;
    }
}
