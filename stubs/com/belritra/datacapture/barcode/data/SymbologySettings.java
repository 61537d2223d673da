// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// settings of one symbology, here only its named extensions.
package com.belritra.datacapture.barcode.data;

import java.util.HashSet;
import java.util.Set;

public final class SymbologySettings {

    private final Set<String> enabledExtensions = new HashSet<>();

    public void setExtensionEnabled(String extension, boolean enabled) {
        if (enabled) {
            enabledExtensions.add(extension);
        } else {
            enabledExtensions.remove(extension);
        }
    }

    public boolean isExtensionEnabled(String extension) {
        return enabledExtensions.contains(extension);
    }
}
