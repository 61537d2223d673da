package com.drabevan.say.ui.panel.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;

/**
 * Model of the ways to contact support (links such as __gotolink(mailto:...)): a panel list.
 */
public class SayUIPanelContactMenuReactorModel extends SayUIPanelListReactorModel {

	public SayUIPanelContactMenuReactorModel(ReactorSection re4ctorSection, Menu menu) {
		super(menu, re4ctorSection);
	}
}
