package com.drabevan.say.ui.panel.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;

/**
 * Model of the list of questions, each opening its FAQ item: a panel list.
 */
public class SayUIPanelFaqMenuReactorModel extends SayUIPanelListReactorModel {

	public SayUIPanelFaqMenuReactorModel(ReactorSection re4ctorSection, Menu menu) {
		super(menu, re4ctorSection);
	}
}
