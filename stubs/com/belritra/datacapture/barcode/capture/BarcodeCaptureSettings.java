// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): which
// symbologies a barcode capture decodes, and their settings.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Symbology;
import com.belritra.datacapture.barcode.data.SymbologySettings;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public final class BarcodeCaptureSettings {

    private final Set<Symbology> enabledSymbologies = EnumSet.noneOf(Symbology.class);
    private final Map<Symbology, SymbologySettings> symbologySettings = new EnumMap<>(Symbology.class);

    public void enableSymbologies(Set<Symbology> symbologies) {
        enabledSymbologies.addAll(symbologies);
    }

    public SymbologySettings getSymbologySettings(Symbology symbology) {
        SymbologySettings settings = symbologySettings.get(symbology);
        if (settings == null) {
            settings = new SymbologySettings();
            symbologySettings.put(symbology, settings);
        }
        return settings;
    }

    boolean isEnabled(Symbology symbology) {
        return enabledSymbologies.contains(symbology);
    }
}
