// Stand-in for material's TextInputLayout: a vertical LinearLayout whose first row is the hint,
// shown as a label above the text field it holds.
package com.google.android.material.textfield;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {

    private final TextView hintView;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        hintView = new TextView(context);
        hintView.setVisibility(View.GONE);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHint(CharSequence hint) {
        hintView.setText(hint);
        hintView.setVisibility(hint == null || hint.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setHintTextColor(ColorStateList colors) {
        hintView.setTextColor(colors);
    }

    /**
     * Material applies this and setHintTextColor to different hint states; here both set one
     * label, so the later call wins.
     */
    public void setDefaultHintTextColor(ColorStateList colors) {
        hintView.setTextColor(colors);
    }
}
