package com.dorvovik;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.dorvovik.net.BinaryPacket;
import com.dorvovik.net.ReactorConnection;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.ui.AndroidUIFactory;
import com.dorvovik.ui.ReactorUIController;
import com.dorvovik.ui.UserInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine: owns the plugins and their hooks, the sections from the server and the current
 * one, the UI controller, timeouts and the connection. Network calls run one after another on
 * a worker thread; what arrives is handled on the main thread.
 *
 * Server packets (JSON): {"kind":"section","section":{...}} stores the section, makes it current,
 * tells the section listeners and invokes its start target; {"kind":"invoke","target":t[,"section":id]}
 * invokes a target; {"kind":"binary","binaryType":t,"data":base64} throws hook binaryPacketArrived {packet}.
 */
public class ReactorController {

	public static ReactorController reactorController;

	public Re4ctorActivity rootActivity;
	public ReactorUIController uiController;

	private final Re4ctorApplication application;
	private final Re4ctorConfig config;
	private final HookManager hookManager = new HookManager();
	private final SecurityHandler securityHandler = new SecurityHandler();
	private final AnswerStorage answerStorage;
	private final List<Re4ctorPlugin> sectionListeners = new ArrayList<Re4ctorPlugin>();
	private final Map<String, ReactorSection> sections = new HashMap<String, ReactorSection>();
	private final Map<String, byte[]> resources = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Runnable> timeouts = new HashMap<String, Runnable>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService network = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "re4ctor-network");
		t.setDaemon(true);
		return t;
	});
	private final ReactorConnection connection;
	private ReactorSection currentSection;
	private AndroidUIFactory uiFactory = new AndroidUIFactory();
	private Timer timer;

	public ReactorController(Re4ctorApplication application, Re4ctorConfig config) {
		reactorController = this;
		this.application = application;
		this.config = config;
		uiController = new ReactorUIController(this);
		answerStorage = new AnswerStorage(application);
		connection = new ReactorConnection(config.serverAddress);
	}

	public void setRootActivity(Re4ctorActivity activity) {
		rootActivity = activity;
	}

	public Re4ctorActivity getRootActivity() {
		return rootActivity;
	}

	/** Finishes the root activity (Back on the splash screen). */
	public void exitApp() {
		if (rootActivity != null) {
			rootActivity.finish();
		}
	}

	public HookManager getHookManager() {
		return hookManager;
	}

	public SecurityHandler getSecurityHandler() {
		return securityHandler;
	}

	/** No section of this app asks for location, so there is no location manager. */
	public ReactorLocationManager getLocationManager() {
		return null;
	}

	public Re4ctorConfig getReactorConfig() {
		return config;
	}

	public AnswerStorage getAnswerStorage() {
		return answerStorage;
	}

	public synchronized Timer getTimer() {
		if (timer == null) {
			timer = new Timer("re4ctor-timer", true);
		}
		return timer;
	}

	// ---- plugins ----

	public void registerPlugin(Re4ctorPlugin plugin) {
		plugin.reactorController = this;
		hookManager.registerPlugin(plugin);
	}

	/** The registered plugin of the given class or a subclass of it, or null. */
	public Re4ctorPlugin getRegisteredPlugin(Class<?> pluginClass) {
		for (Re4ctorPlugin plugin : hookManager.getPlugins()) {
			if (pluginClass.isInstance(plugin)) {
				return plugin;
			}
		}
		return null;
	}

	public void registerSectionListener(Re4ctorPlugin plugin) {
		if (!sectionListeners.contains(plugin)) {
			sectionListeners.add(plugin);
		}
	}

	public void removeSectionListener(Re4ctorPlugin plugin) {
		sectionListeners.remove(plugin);
	}

	/** Installs the factory that makes the user interfaces of displayable objects. */
	public void setUIFactory(AndroidUIFactory factory) {
		uiFactory = factory;
	}

	public AndroidUIFactory getUIFactory() {
		return uiFactory;
	}

	// ---- sections and UI ----

	public ReactorSection getCurrentSection() {
		return currentSection;
	}

	public boolean hasSection() {
		return currentSection != null;
	}

	public UserInterface getCurrentUI() {
		return uiController.getCurrentUI();
	}

	/** Stores the section, makes it current, tells the section listeners and invokes its start target. */
	public void setCurrentSection(ReactorSection section) {
		sections.put(section.getId(), section);
		currentSection = section;
		for (Re4ctorPlugin listener : new ArrayList<Re4ctorPlugin>(sectionListeners)) {
			listener.sectionArrived(section);
		}
		if (section.getStartTarget() != null) {
			section.invokeTarget(section.getStartTarget());
		}
	}

	/** A resource fetched with its section, or null. */
	public byte[] getResource(String reference) {
		return resources.get(reference);
	}

	public void runOnMainThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	/** Invokes target on section after ms milliseconds unless stopped; a running timeout of the same id is replaced. */
	public void startTimeout(final String id, final ReactorSection section, final String target, long ms) {
		stopTimeout(id);
		Runnable r = new Runnable() {
			public void run() {
				timeouts.remove(id);
				section.invokeTarget(target);
			}
		};
		timeouts.put(id, r);
		mainHandler.postDelayed(r, ms);
	}

	public void stopTimeout(String id) {
		Runnable r = timeouts.remove(id);
		if (r != null) {
			mainHandler.removeCallbacks(r);
		}
	}

	public void openURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (rootActivity != null) {
			rootActivity.startActivity(intent);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			application.startActivity(intent);
		}
	}

	// ---- connection ----

	public boolean isConnectedOrConnecting() {
		return connection.isConnectedOrConnecting();
	}

	/** Connects and shows the server's start section. */
	void start() {
		network.execute(new Runnable() {
			public void run() {
				try {
					Runnable arrived = prepare(connection.connect(application.getPackageName(), true));
					mainHandler.post(arrived);
				} catch (IOException e) {
					Console.println("Cannot reach the server " + config.serverAddress, e);
					application.started = false;
				}
			}
		});
	}

	/**
	 * Connects, then invokes successTarget on section, or failTarget when the server cannot be
	 * reached. The fourth target is not used by this client.
	 */
	public void tryConnectWithSuccessTarget(final ReactorSection section, final String successTarget, final String failTarget, String unused) {
		network.execute(new Runnable() {
			public void run() {
				try {
					final Runnable arrived = prepare(connection.connect(application.getPackageName(), false));
					mainHandler.post(new Runnable() {
						public void run() {
							arrived.run();
							section.invokeTarget(successTarget);
						}
					});
				} catch (IOException e) {
					Console.println("Cannot connect to " + config.serverAddress, e);
					section.invokeTarget(failTarget);
				}
			}
		});
	}

	/** Sends the packet to the server (connecting first if needed) and handles what it answers. */
	public void sendPacket(final ReactorPacket packet) {
		network.execute(new Runnable() {
			public void run() {
				try {
					if (!connection.isConnectedOrConnecting()) {
						mainHandler.post(prepare(connection.connect(application.getPackageName(), false)));
					}
					mainHandler.post(prepare(connection.send(packet)));
				} catch (IOException e) {
					Console.println("Could not send packet", e);
				}
			}
		});
	}

	/**
	 * Reads the server's packets on the network thread (parsing sections and fetching their
	 * resources) and returns what the main thread then does with them, in order.
	 */
	private Runnable prepare(JSONArray packets) throws IOException {
		final List<Runnable> steps = new ArrayList<Runnable>();
		try {
			for (int i = 0; packets != null && i < packets.length(); i++) {
				final JSONObject p = packets.getJSONObject(i);
				String kind = p.getString("kind");
				if (kind.equals("section")) {
					final ReactorSection section = new ReactorSection(this, p.getJSONObject("section"));
					for (String reference : section.getResourceReferences()) {
						if (!resources.containsKey(reference)) {
							try {
								resources.put(reference, connection.fetchResource(reference));
							} catch (IOException e) {
								Console.println("Could not fetch resource " + reference, e);
							}
						}
					}
					steps.add(new Runnable() {
						public void run() {
							setCurrentSection(section);
						}
					});
				} else if (kind.equals("invoke")) {
					final String target = p.getString("target");
					final String sectionId = p.optString("section", null);
					steps.add(new Runnable() {
						public void run() {
							ReactorSection section = sectionId != null ? sections.get(sectionId) : currentSection;
							if (section != null) {
								section.invokeTarget(target);
							}
						}
					});
				} else if (kind.equals("binary")) {
					final BinaryPacket packet = new BinaryPacket(p.getString("binaryType"), Base64.decode(p.getString("data"), Base64.DEFAULT));
					steps.add(new Runnable() {
						public void run() {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("packet", packet);
							hookManager.throwHook("binaryPacketArrived", params);
						}
					});
				} else {
					Console.println("Unknown packet from server: " + kind);
				}
			}
		} catch (JSONException e) {
			throw new IOException("Bad packet from server: " + e.getMessage());
		}
		return new Runnable() {
			public void run() {
				for (Runnable step : steps) {
					step.run();
				}
			}
		};
	}

	/**
	 * Splits a target sequence at sep, but not inside parentheses: "a f(b c) d" gives a, f(b c), d.
	 */
	public static String[] splitString(String s, String sep) {
		List<String> parts = new ArrayList<String>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && s.startsWith(sep, i)) {
				parts.add(s.substring(start, i));
				start = i + sep.length();
				i = start - 1;
			}
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}
}
