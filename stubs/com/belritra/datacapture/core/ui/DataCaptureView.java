// Stand-in for the Belritra barcode SDK (a camera barcode engine that cannot be had here): the
// camera preview, here a plain black view (the stand-in camera has no picture).
package com.belritra.datacapture.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.ui.control.Control;

public class DataCaptureView extends FrameLayout {

    private DataCaptureView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public static DataCaptureView newInstance(Context context, DataCaptureContext dataCaptureContext) {
        return new DataCaptureView(context);
    }

    /** The stand-in camera has no torch or zoom, so controls are not shown. */
    public void addControl(Control control) {
    }
}
