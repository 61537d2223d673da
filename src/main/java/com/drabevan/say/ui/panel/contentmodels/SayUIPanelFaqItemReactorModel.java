package com.drabevan.say.ui.panel.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.Form;

/**
 * Model of an FAQ item (a form with the property faq-item): the question as title, the answer as its texts: a panel list.
 */
public class SayUIPanelFaqItemReactorModel extends SayUIPanelListReactorModel {

	public SayUIPanelFaqItemReactorModel(Form form, ReactorSection re4ctorSection) {
		super(form, re4ctorSection);
	}
}
