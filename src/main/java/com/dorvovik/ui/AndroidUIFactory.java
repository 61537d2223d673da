package com.dorvovik.ui;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.DisplayableObject;

/**
 * Makes the user interface of a displayable object when a section invokes it. A UI library
 * plugin installs its own factory with ReactorController.setUIFactory; this base supports no
 * object and returns null.
 */
public class AndroidUIFactory {

	public UserInterface createUserInterface(DisplayableObject object, ReactorSection section) {
		return null;
	}
}
