package com.dorvovik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Html;

import com.dorvovik.content.CompositeTarget;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.StyleClass;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.ui.UserInterface;
import com.dorvovik.ui.controller.WebViewController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A section from the server: an id, properties, style classes, content objects by id, the
 * resources it names and its start target. invokeTarget runs the targets of its content.
 *
 * JSON form: {"id", "start", "properties": {name: value}, "styles": {class: {attr: value}} (class
 * "" is the section default), "resources": [reference], "objects": [object]}; see ContentObject.
 */
public class ReactorSection {

	private final ReactorController controller;
	private final String id;
	private final String startTarget;
	private final Map<String, String> properties = new HashMap<String, String>();
	private final Map<String, StyleClass> styles = new HashMap<String, StyleClass>();
	private final LinkedHashMap<String, ContentObject> objects = new LinkedHashMap<String, ContentObject>();
	private final List<String> resources = new ArrayList<String>();
	private UserInterface currentUI;

	public ReactorSection(ReactorController controller, JSONObject json) throws JSONException {
		this.controller = controller;
		id = json.getString("id");
		startTarget = json.optString("start", null);
		JSONObject props = json.optJSONObject("properties");
		if (props != null) {
			for (Iterator<String> it = props.keys(); it.hasNext();) {
				String name = it.next();
				properties.put(name, props.getString(name));
			}
		}
		JSONObject styleJson = json.optJSONObject("styles");
		if (styleJson != null) {
			for (Iterator<String> it = styleJson.keys(); it.hasNext();) {
				StyleClass style = new StyleClass(it.next());
				JSONObject attrs = styleJson.getJSONObject(style.name);
				for (Iterator<String> a = attrs.keys(); a.hasNext();) {
					String attr = a.next();
					style.setValue(attr, attrs.getString(attr));
				}
				styles.put(style.name, style);
			}
		}
		JSONArray res = json.optJSONArray("resources");
		for (int i = 0; res != null && i < res.length(); i++) {
			resources.add(res.getString(i));
		}
		JSONArray objs = json.optJSONArray("objects");
		for (int i = 0; objs != null && i < objs.length(); i++) {
			addReplaceObject(ContentObject.fromJson(objs.getJSONObject(i)));
		}
	}

	public String getId() {
		return id;
	}

	/** The target invoked when the section becomes current. */
	public String getStartTarget() {
		return startTarget;
	}

	/** The references of the resources the section uses, fetched from the server with it. */
	public List<String> getResourceReferences() {
		return resources;
	}

	public ReactorController getReactorController() {
		return controller;
	}

	/** The user interface this section showed last. */
	public UserInterface getCurrentUI() {
		return currentUI;
	}

	public String getPropertyValue(String name) {
		return properties.get(name);
	}

	public int getIntParameter(String name, int defaultValue) {
		String value = properties.get(name);
		try {
			return value != null ? Integer.parseInt(value.trim()) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The attribute from the style class, else from the section default; null when neither sets it. */
	public String getStyleValue(String attribute, String styleClass) {
		StyleClass style = styleClass != null ? styles.get(styleClass) : null;
		String value = style != null ? style.getValue(attribute) : null;
		if (value == null && styles.get("") != null) {
			value = styles.get("").getValue(attribute);
		}
		return value;
	}

	public String getStyleString(String attribute, String styleClass, String defaultValue) {
		String value = getStyleValue(attribute, styleClass);
		return value != null ? value : defaultValue;
	}

	public boolean getStyleFlag(String attribute, String styleClass, boolean defaultValue) {
		String value = getStyleValue(attribute, styleClass);
		if (value == null) {
			return defaultValue;
		}
		return value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes");
	}

	/** The content's HTML markup as styled text; null gives "". */
	public CharSequence getCompiledText(String markup) {
		if (markup == null) {
			return "";
		}
		return Html.fromHtml(markup, Html.FROM_HTML_MODE_LEGACY);
	}

	public ContentObject getObject(String objectId) {
		return objectId == null ? null : objects.get(objectId);
	}

	public ContentObject[] getObjects(int objectType) {
		List<ContentObject> result = new ArrayList<ContentObject>();
		for (ContentObject o : objects.values()) {
			if (o.getObjectType() == objectType) {
				result.add(o);
			}
		}
		return result.toArray(new ContentObject[0]);
	}

	/** Adds object, or replaces the one with the same id. */
	public void addReplaceObject(ContentObject object) {
		objects.put(object.objectId, object);
	}

	/** A resource such as __ls(sid,path) or __globalres(company,file) as an image; null if the server has none. */
	public Bitmap getBitmapImage(String reference) {
		byte[] data = controller.getResource(reference);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public Drawable getDrawable(String reference) {
		Bitmap bitmap = getBitmapImage(reference);
		return bitmap == null ? null : new BitmapDrawable(Re4ctorApplication.currentApp.getResources(), bitmap);
	}

	public void sendPacket(ReactorPacket packet) {
		controller.sendPacket(packet);
	}

	public void invokeTarget(String target) {
		invokeTarget(target, null);
	}

	/**
	 * Runs a target: a space-separated sequence runs its parts in order; an object id shows a
	 * displayable object or runs a composite target's targets; a macro runs, built-in or through
	 * the plugins (hook handleMacro); an unknown id does nothing. Runs on the main thread.
	 */
	public void invokeTarget(final String target, final UserInterface source) {
		if (target == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			controller.runOnMainThread(new Runnable() {
				public void run() {
					invokeTarget(target, source);
				}
			});
			return;
		}
		for (String single : ReactorController.splitString(target.trim(), " ")) {
			if (single.length() > 0) {
				invokeSingleTarget(single, source);
			}
		}
	}

	private void invokeSingleTarget(String target, UserInterface source) {
		if (target.startsWith("__") || target.indexOf('(') > 0) {
			invokeMacro(target, source);
			return;
		}
		ContentObject object = getObject(target);
		if (object instanceof CompositeTarget) {
			for (String t : ((CompositeTarget) object).getTargets()) {
				invokeTarget(t, source);
			}
		} else if (object instanceof DisplayableObject) {
			UserInterface ui = controller.uiController.show((DisplayableObject) object, this);
			if (ui != null) {
				currentUI = ui;
			}
		} else {
			Console.println("Target " + target + " is not defined in section " + id);
		}
	}

	private void invokeMacro(String target, UserInterface source) {
		String name = Script.getMacroName(target);
		if (name.equals("__null")) {
			return;
		} else if (name.equals("__load")) {
			controller.uiController.showBusy();
		} else if (name.equals("__unload")) {
			controller.uiController.hideBusy();
		} else if (name.equals("__starttimeout")) {
			controller.startTimeout(Script.getParameter(target, 0), this, Script.getParameter(target, 1),
					Long.parseLong(Script.getParameter(target, 2)));
		} else if (name.equals("__stoptimeout")) {
			controller.stopTimeout(Script.getFirstParameter(target));
		} else if (name.equals("__stop")) {
			// nothing plays or records in the engine itself; plugins hear of it through the hook below
			offerToPlugins(target, source);
		} else if (name.equals("__back")) {
			controller.uiController.back();
		} else if (name.equals("__gotolink")) {
			String url = Script.unquoteString(Script.getFirstParameter(target));
			String internal = Script.getSecondParameter(target);
			if ("1".equals(internal) || "true".equalsIgnoreCase(internal)) {
				WebViewController vc = new WebViewController(url, Script.getParameter(target, 3));
				vc.create(null, this, source);
				currentUI = vc;
				controller.uiController.pushViewController(vc);
			} else {
				controller.openURL(url);
			}
		} else if (name.equals("ct")) {
			String part;
			for (int i = 0; (part = Script.getParameter(target, i)) != null; i++) {
				invokeTarget(part, source);
			}
		} else if (!offerToPlugins(target, source)) {
			Console.println("Macro " + target + " is not handled");
		}
	}

	/** Throws hook handleMacro {macro, section, source}; a plugin that runs it sets "handled". */
	private boolean offerToPlugins(String target, UserInterface source) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("macro", target);
		params.put("section", this);
		params.put("source", source);
		controller.getHookManager().throwHook("handleMacro", params);
		return Boolean.TRUE.equals(params.get("handled"));
	}
}
