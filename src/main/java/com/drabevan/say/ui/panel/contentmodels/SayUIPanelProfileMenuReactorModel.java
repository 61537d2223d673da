package com.drabevan.say.ui.panel.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;

/**
 * Model of the user's profile menu: a panel list.
 */
public class SayUIPanelProfileMenuReactorModel extends SayUIPanelListReactorModel {

	public SayUIPanelProfileMenuReactorModel(Menu menu, ReactorSection re4ctorSection) {
		super(menu, re4ctorSection);
	}
}
