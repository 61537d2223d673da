// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// torch switch (the stand-in camera has no torch).
package com.belritra.datacapture.core.ui.control;

import android.content.Context;

public final class TorchSwitchControl implements Control {

    public TorchSwitchControl(Context context) {
    }
}
