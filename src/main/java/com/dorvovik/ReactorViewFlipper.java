package com.dorvovik;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * The activity's root view: holds the view controllers' views and flips between them.
 */
public class ReactorViewFlipper extends ViewFlipper {

	public ReactorViewFlipper(Context context) {
		super(context);
	}
}
