package com.dorvovik;

import android.content.Intent;

import com.dorvovik.ui.controller.Re4ctorViewController;

import java.io.Serializable;

/**
 * Receives the result of an activity started with Re4ctorActivity.startActivityWithListener.
 * Pending listeners are kept in the activity's saved state, so they must be serializable.
 */
public interface ActivityResultListener extends Serializable {

	void onActivityResult(int requestCode, int resultCode, Intent data);

	/** Relinks a listener restored from saved state to the view controller now shown. */
	void handlePostDeserialize(Re4ctorViewController currentViewController);
}
