package com.dorvovik.plugin;

import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.Re4ctorApplication;

import java.util.Map;

/**
 * Base of every plugin. The application creates the plugins named in its settings file (public
 * no-arg constructors), registers them with the controller and calls initPlugin. Every plugin
 * receives every hook; plugins that registered as section listeners also hear of new sections.
 */
public abstract class Re4ctorPlugin {

	/** The controller this plugin is registered with, set before initPlugin is called. */
	public ReactorController reactorController;

	public abstract void initPlugin(Re4ctorApplication application);

	public void destroyPlugin() {
	}

	public abstract void handleHook(String hookId, Map<String, Object> params);

	/** Section listener callback: a section arrived from the server and became current. */
	public void sectionArrived(ReactorSection section) {
	}
}
