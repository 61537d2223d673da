package com.dorvovik;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The app's settings, read from the settings file that ships with it (res/raw/re4ctor_settings).
 * The JVM property re4ctor.server_address, when set, replaces the server's address.
 */
public class Re4ctorConfig {

	public boolean reminderIgnoreLastEntryTimeDefault;
	private boolean customTitleEnabled;
	private boolean statusBarEnabled;
	private boolean compassControlMenuEnabled;
	/** The server's address, e.g. http://127.0.0.1:8480. */
	public String serverAddress;
	private final List<String> pluginClassNames = new ArrayList<String>();

	public static Re4ctorConfig load(Context context) {
		Properties p = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(R.raw.re4ctor_settings);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the app's settings", e);
		}
		Re4ctorConfig config = new Re4ctorConfig();
		config.customTitleEnabled = Boolean.parseBoolean(p.getProperty("custom_title", "false"));
		config.statusBarEnabled = Boolean.parseBoolean(p.getProperty("status_bar", "true"));
		config.compassControlMenuEnabled = Boolean.parseBoolean(p.getProperty("compass_control_menu", "false"));
		config.reminderIgnoreLastEntryTimeDefault = Boolean.parseBoolean(p.getProperty("reminder_ignore_last_entry_time_default", "false"));
		// a run or test on this machine may point the app at its own stand-in server
		config.serverAddress = System.getProperty("re4ctor.server_address", p.getProperty("server_address"));
		for (String name : p.getProperty("plugins", "").split(",")) {
			if (name.trim().length() > 0) {
				config.pluginClassNames.add(name.trim());
			}
		}
		return config;
	}

	public boolean isCustomTitleEnabled() {
		return customTitleEnabled;
	}

	public boolean isStatusBarEnabled() {
		return statusBarEnabled;
	}

	public boolean isCompassControlMenuEnabled() {
		return compassControlMenuEnabled;
	}

	/** The plugin classes to create at start, in registration order. */
	public List<String> getPluginClassNames() {
		return pluginClassNames;
	}
}
