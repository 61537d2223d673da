package com.dorvovik.ui.controller;

import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.ui.UserInterface;

/**
 * A screen of the app: shows one displayable object of a section. The UI controller keeps them
 * on a stack and the activity shows their views.
 */
public abstract class Re4ctorViewController implements UserInterface {

	protected transient DisplayableObject object;
	protected transient ReactorSection section;

	@Override
	public void create(DisplayableObject object, ReactorSection section, Object parent) {
		this.object = object;
		this.section = section;
	}

	@Override
	public ContentObject getObject() {
		return object;
	}

	public ReactorSection getSection() {
		return section;
	}

	/** The style class of the shown object. */
	public String getStyleClass() {
		return object != null ? object.getStyle() : null;
	}

	public abstract View getView();

	public void viewWillAppear() {
	}

	public void viewDidAppear() {
	}

	public void viewWillDisappear() {
	}

	public void viewDidDisappear() {
	}

	/** Hardware back: returns to the previous screen. */
	public void backSelected() {
		section.invokeTarget("__back", this);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	}

	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}
}
