package com.dorvovik.content;

import com.dorvovik.Console;
import com.dorvovik.survey.CompassSurveyObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * An object of a section: an id, a type code and named properties. Subclasses read their own
 * fields from the section's JSON in readJson.
 */
public class ContentObject implements Cloneable {

	public String objectId;
	protected int objectType;
	private LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();

	/** Creates the object that a section's JSON describes: by its "class", else by its type code. */
	public static ContentObject fromJson(JSONObject json) throws JSONException {
		ContentObject object = newInstance(json.optString("class", ""), json.optInt("type", 0));
		object.readJson(json);
		return object;
	}

	private static ContentObject newInstance(String className, int type) throws JSONException {
		if (className.length() > 0) {
			try {
				String name = className.indexOf('.') < 0 ? ContentObject.class.getPackage().getName() + "." + className : className;
				return (ContentObject) Class.forName(name).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new JSONException("Unknown content class " + className);
			}
		}
		switch (type) {
		case 0: return new ContentObject();
		case 1: return new Menu();
		case 2: return new TextBox();
		case 5: case 7: return new TextInput();
		case 6: case 24: return new ChoiceInput();
		case 9: return new Form();
		case 19: return new AudioInput();
		case 39: return new BarcodeInput();
		case 41: return new CompassSurveyObject();
		default: return new DisplayableObject();
		}
	}

	protected void readJson(JSONObject json) throws JSONException {
		objectId = json.getString("id");
		objectType = json.optInt("type", objectType);
		JSONObject props = json.optJSONObject("properties");
		if (props != null) {
			for (Iterator<String> it = props.keys(); it.hasNext();) {
				String name = it.next();
				properties.put(name, props.getString(name));
			}
		}
	}

	protected static String[] readStrings(JSONArray array) throws JSONException {
		String[] result = new String[array == null ? 0 : array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = array.getString(i);
		}
		return result;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public int getObjectType() {
		return objectType;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public String getPropertyString(String name, String defaultValue) {
		String value = properties.get(name);
		return value != null ? value : defaultValue;
	}

	public int getPropertyInt(String name, int defaultValue) {
		String value = properties.get(name);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			Console.println("Property " + name + " of " + objectId + " is not a number: " + value);
			return defaultValue;
		}
	}

	/** The property as a flag (see parseBoolean). */
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		return parseBoolean(properties.get(name), defaultValue);
	}

	/** A flag of the content or of a survey's XML: "1", "true" and "yes" are true; "0", "false" and "no" are false; anything else gives the default. */
	public static boolean parseBoolean(String value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		value = value.trim().toLowerCase();
		if (value.equals("1") || value.equals("true") || value.equals("yes")) {
			return true;
		}
		if (value.equals("0") || value.equals("false") || value.equals("no")) {
			return false;
		}
		return defaultValue;
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	/** The property names in the order the section lists them. */
	public String[] getPropertyNames() {
		return properties.keySet().toArray(new String[0]);
	}

	/** A copy of the same runtime class with its own properties. */
	public ContentObject cloneObject() {
		try {
			ContentObject copy = (ContentObject) super.clone();
			copy.properties = new LinkedHashMap<String, String>(properties);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + objectId + ", type " + objectType + ")";
	}
}
