package com.dorvovik;

import android.app.Activity;
import android.app.Application;

import com.dorvovik.plugin.Re4ctorPlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app: creates the engine (controller, hooks, UI controller, settings) and the plugins named
 * in the settings, and starts it when the activity comes up.
 */
public class Re4ctorApplication extends Application {

	public static Re4ctorApplication currentApp;

	public ReactorController reactorController;
	private Re4ctorConfig config;
	private StorageManager storageManager;
	volatile boolean started;
	private Activity foregroundActivity;

	public Re4ctorApplication() {
		// set before anything else runs: static initialisers elsewhere read it
		currentApp = this;
	}

	@Override
	public void onCreate() {
		currentApp = this;
		super.onCreate();
	}

	public boolean isRe4ctorRunning() {
		return reactorController != null;
	}

	/** Creates the engine, then every plugin of the settings, registers it and initialises it. */
	public void initRe4ctor() {
		if (isRe4ctorRunning()) {
			return;
		}
		config = Re4ctorConfig.load(this);
		storageManager = new StorageManager("re4ctor");
		try {
			storageManager.loadPersistentProperties();
		} catch (IOException e) {
			Console.println("No stored properties yet");
		}
		reactorController = new ReactorController(this, config);
		List<Re4ctorPlugin> plugins = new ArrayList<Re4ctorPlugin>();
		for (String className : config.getPluginClassNames()) {
			try {
				Re4ctorPlugin plugin = (Re4ctorPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
				reactorController.registerPlugin(plugin);
				plugins.add(plugin);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create plugin " + className, e);
			}
		}
		for (Re4ctorPlugin plugin : plugins) {
			plugin.initPlugin(this);
		}
	}

	/** Connects to the server and shows its start section; later calls do nothing unless that failed. */
	public void startRe4ctor() {
		if (started) {
			return;
		}
		started = true;
		reactorController.start();
	}

	public Re4ctorConfig getRe4ctorConfig() {
		return config;
	}

	public ReactorController getController() {
		return reactorController;
	}

	public StorageManager getStorageManager() {
		return storageManager;
	}

	public void onActivityResume(Activity activity) {
		foregroundActivity = activity;
	}

	public void onActivityPause(Activity activity) {
		if (foregroundActivity == activity) {
			foregroundActivity = null;
		}
	}

	/** The activity in the foreground, or null while the app is in the background. */
	public Activity getForegroundActivity() {
		return foregroundActivity;
	}
}
