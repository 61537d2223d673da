package com.dorvovik;

import com.dorvovik.plugin.Re4ctorPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passes hooks to the registered plugins: each plugin's handleHook is called in the caller's
 * thread, in registration order, and results come back in the same map.
 */
public class HookManager {

	private final List<Re4ctorPlugin> plugins = new ArrayList<Re4ctorPlugin>();

	public void registerPlugin(Re4ctorPlugin plugin) {
		plugins.add(plugin);
	}

	public List<Re4ctorPlugin> getPlugins() {
		return plugins;
	}

	public void throwHook(String hookId, Map<String, Object> params) {
		for (Re4ctorPlugin plugin : new ArrayList<Re4ctorPlugin>(plugins)) {
			plugin.handleHook(hookId, params);
		}
	}
}
