/*
 * Writes every line of the app's log through android.util.Log under one tag, at info level, or at
 * warning level together with a throwable.
 */
package com.dorvovik;

import android.util.Log;

/**
 * The app's log.
 */
public class Console {

	private static final String TAG = "Re4ctor";

	public static void println(String text) {
		Log.i(TAG, String.valueOf(text));
	}

	public static void println(String text, Throwable t) {
		Log.w(TAG, String.valueOf(text), t);
	}
}
