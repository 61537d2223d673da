package com.dorvovik.ui;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;

/**
 * What shows a displayable object of a section.
 */
public interface UserInterface {

	/** Builds the user interface of object; parent is the enclosing user interface, if any. */
	void create(DisplayableObject object, ReactorSection section, Object parent);

	ContentObject getObject();
}
