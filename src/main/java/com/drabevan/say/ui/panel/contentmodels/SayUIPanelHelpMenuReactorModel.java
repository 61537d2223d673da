package com.drabevan.say.ui.panel.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;

/**
 * Model of the help menu: a panel list.
 */
public class SayUIPanelHelpMenuReactorModel extends SayUIPanelListReactorModel {

	public SayUIPanelHelpMenuReactorModel(ReactorSection re4ctorSection, Menu menu) {
		super(menu, re4ctorSection);
	}
}
