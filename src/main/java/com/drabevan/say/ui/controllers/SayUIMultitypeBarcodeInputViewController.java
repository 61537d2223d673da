/*
 * Extends the barcode screen with one single-line field per initial row value from the model, each
 * added to barcode_layout. A scan fills the first blank row and records the scan's format; typing
 * in a row clears that row's format. Every change validates again through the model with all the
 * trimmed row values. The answer pairs those values with the per-row formats. Until the rows
 * exist, the barcode screen's own validation is used.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIMultitypeBarcodeInputReactorModel;
import com.drabevan.say.ui.items.SayUINavigationContainer;

/**
 * Barcode question with several rows: the barcode screen's scanner above a field per row. A scan
 * fills the first empty row and the scanner goes on for the next; any row can be typed instead.
 */
public class SayUIMultitypeBarcodeInputViewController extends SayUIBarcodeInputViewController {

    private final SayUIMultitypeBarcodeInputReactorModel multiBarcodeModel;
    /** Null while the barcode screen builds itself. */
    private EditText[] rows;
    /**
     * One format per row, null for a row that was typed or never scanned.
     */
    private String[] formats;

    public SayUIMultitypeBarcodeInputViewController(Context context, SayUIMultitypeBarcodeInputReactorModel model) {
        super(context, model);
        this.multiBarcodeModel = model;
        LinearLayout barcodeLayout = (LinearLayout) rootView.findViewById(R.id.barcode_layout);
        String[] values = model.getInitialRowValues();
        // One field per initial value; three values give three fields hinted 1, 2 and 3.
        formats = new String[values.length];
        rows = new EditText[values.length];
        for (int i = 0; i < values.length; i++) {
            final int index = i;
            rows[i] = new EditText(context);
            rows[i].setSingleLine(true);
            rows[i].setHint(String.valueOf(i + 1));
            // The text is set before the watcher is attached, so a restored value does not run
            // validation while later entries of rows are still null.
            rows[i].setText(values[i]);
            rows[i].setTextColor(model.getColorForIdentifier("C2"));
            setCursorColor(rows[i], model.getColorForIdentifier("C8"));
            setCustomFontForView(context, rows[i]);
            rows[i].addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // typed: no format; a scan sets its format after its text
                    formats[index] = null;
                    validateAnswer();
                }
            });
            barcodeLayout.addView(rows[i]);
        }
        // A single validation after all rows exist, because the restored texts skipped the
        // watcher.
        validateAnswer();
    }

    @Override
    public void barcodeScannerDidScan(String value, String format) {
        // Takes the first row whose trimmed text is empty, so a whitespace-only row counts as
        // blank; if no row is blank, the scan is dropped.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].getText().toString().trim().length() == 0) {
                // The text has to go in before the format: setText fires the watcher, which clears
                // formats[i], and the opposite order would leave scanned rows with no format.
                rows[i].setText(value);
                formats[i] = format;
                break;
            }
        }
        // Scanning restarts after every scan, including one that found no blank row.
        startScanning(true);
    }

    private String[] getValues() {
        String[] values = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // Values are trimmed, so " 123 " becomes "123".
            values[i] = rows[i].getText().toString().trim();
        }
        return values;
    }

    @Override
    public void validateAnswer() {
        // The barcode screen's constructor can call this override before rows is assigned; the
        // inherited validation covers that case.
        if (rows == null) {
            super.validateAnswer();
        } else if (multiBarcodeModel.validateAnswer(getValues())) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        } else {
            navigationContainer.updateNextButton(multiBarcodeModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
        }
    }

    @Override
    public Object getAnswer() {
        // The formats array goes to the model as it is, with null entries for typed rows.
        return multiBarcodeModel.getAnswer(getValues(), formats);
    }
}
