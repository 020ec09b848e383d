package com.quavivex.bookformats.ceb.xml.parser;

import java.util.ArrayList;

/**
 * An element with its attributes and its enclosing element.
 */
public class XMLElement extends XMLNode {
	private XMLElement parent;
	private ArrayList<XMLAttribute> attributes = new ArrayList<XMLAttribute>();

	XMLElement(String name, String namespace, String prefix, XMLElement parent) {
		super(name, namespace, prefix);
		this.parent = parent;
	}

	void addAttribute(XMLAttribute attribute) {
		attributes.add(attribute);
	}

	/** The value of the attribute with this local name, or null. */
	public String getAttribute(String name) {
		for (XMLAttribute attribute : attributes) {
			if (attribute.getName().equals(name)) {
				return attribute.getValue();
			}
		}
		return null;
	}

	public XMLElement getParent() {
		return parent;
	}
}
