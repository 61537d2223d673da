package com.dorvovik.bxml;

import android.util.Xml;

import com.dorvovik.content.ContentObject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An element of a survey definition's XML (e.g. its reminders): a name, attributes in document
 * order and child elements. The server sends the XML as text; parse reads it into this tree.
 */
public class BinaryXmlElement implements Cloneable {

	private final String name;
	private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	private ArrayList<BinaryXmlElement> children = new ArrayList<BinaryXmlElement>();

	public BinaryXmlElement(String name) {
		this.name = name;
	}

	/** The root element of xml, or null when xml is empty or not well formed. */
	public static BinaryXmlElement parse(String xml) {
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			ArrayList<BinaryXmlElement> open = new ArrayList<BinaryXmlElement>();
			BinaryXmlElement root = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					BinaryXmlElement element = new BinaryXmlElement(parser.getName());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					if (open.isEmpty()) {
						root = element;
					} else {
						open.get(open.size() - 1).children.add(element);
					}
					open.add(element);
				} else if (event == XmlPullParser.END_TAG) {
					open.remove(open.size() - 1);
				}
			}
			return root;
		} catch (XmlPullParserException | IOException e) {
			return null;
		}
	}

	public String getName() {
		return name;
	}

	/** The attribute's value, or null when it is not set. */
	public String getAttribute(String attribute) {
		return attributes.get(attribute);
	}

	public void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	/** The attribute as a flag, read as the content's flags are (ContentObject.parseBoolean). */
	public boolean getBooleanAttribute(String attribute, boolean defaultValue) {
		return ContentObject.parseBoolean(attributes.get(attribute), defaultValue);
	}

	/** The child elements with the given name, in document order. */
	public List<BinaryXmlElement> getChildren(String childName) {
		List<BinaryXmlElement> result = new ArrayList<BinaryXmlElement>();
		for (BinaryXmlElement child : children) {
			if (child.name.equals(childName)) {
				result.add(child);
			}
		}
		return result;
	}

	/** A deep copy: changing the copy's attributes or children leaves this element as it is. */
	@Override
	public Object clone() {
		try {
			BinaryXmlElement copy = (BinaryXmlElement) super.clone();
			copy.attributes = new LinkedHashMap<String, String>(attributes);
			copy.children = new ArrayList<BinaryXmlElement>();
			for (BinaryXmlElement child : children) {
				copy.children.add((BinaryXmlElement) child.clone());
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
