package com.dorvovik.content;

import java.util.HashMap;
import java.util.Map;

/** A named set of style attributes of a section, and the parser of its colour values. */
public class StyleClass {

	public final String name;
	private final Map<String, String> attributes = new HashMap<String, String>();

	public StyleClass(String name) {
		this.name = name;
	}

	public String getValue(String attribute) {
		return attributes.get(attribute);
	}

	public void setValue(String attribute, String value) {
		attributes.put(attribute, value);
	}

	/**
	 * Parses #RRGGBB, #AARRGGBB (also without '#' or with "0x") to an ARGB value; colours without
	 * alpha are opaque. Returns defaultValue (0 when null) for anything else.
	 */
	public static long parseColor(String color, Long defaultValue) {
		long fallback = defaultValue != null ? defaultValue : 0;
		if (color == null) {
			return fallback;
		}
		String c = color.trim();
		if (c.startsWith("#")) {
			c = c.substring(1);
		} else if (c.startsWith("0x") || c.startsWith("0X")) {
			c = c.substring(2);
		}
		if (c.length() != 6 && c.length() != 8) {
			return fallback;
		}
		try {
			long value = Long.parseLong(c, 16);
			return c.length() == 6 ? 0xFF000000L | value : value;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
