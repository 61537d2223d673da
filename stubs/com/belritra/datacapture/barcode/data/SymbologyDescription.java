// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): a
// symbology's name for people.
package com.belritra.datacapture.barcode.data;

public final class SymbologyDescription {

    private final String readableName;

    private SymbologyDescription(String readableName) {
        this.readableName = readableName;
    }

    public static SymbologyDescription create(Symbology symbology) {
        switch (symbology) {
            case CODE128: return new SymbologyDescription("Code 128");
            case CODE39: return new SymbologyDescription("Code 39");
            case CODE93: return new SymbologyDescription("Code 93");
            case EAN13_UPCA: return new SymbologyDescription("EAN-13/UPC-A");
            case UPCE: return new SymbologyDescription("UPC-E");
            case EAN8: return new SymbologyDescription("EAN-8");
            case INTERLEAVED_TWO_OF_FIVE: return new SymbologyDescription("ITF");
            case GS1_DATABAR: return new SymbologyDescription("GS1 DataBar");
            case GS1_DATABAR_EXPANDED: return new SymbologyDescription("GS1 DataBar Expanded");
            case QR: return new SymbologyDescription("QR");
            default: return new SymbologyDescription("Data Matrix");
        }
    }

    public String getReadableName() {
        return readableName;
    }
}
