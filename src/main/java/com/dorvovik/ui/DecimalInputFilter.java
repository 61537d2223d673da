package com.dorvovik.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a field hold only digits with at most one decimal separator ('.' or ',') and at most
 * the given number of digits after it.
 */
public class DecimalInputFilter implements InputFilter {

	private final int decimalPlaces;

	public DecimalInputFilter(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		String pattern = decimalPlaces > 0 ? "[0-9]*([.,][0-9]{0," + decimalPlaces + "})?" : "[0-9]*";
		return result.matches(pattern) ? null : "";
	}
}
