package com.quavivex.bookformats.ceb.xml.parser;

/**
 * A named XML node: the local name, its namespace URI and prefix.
 */
public class XMLNode {
	private String name;
	private String namespace;
	private String prefix;

	XMLNode(String name, String namespace, String prefix) {
		this.name = name;
		this.namespace = namespace;
		this.prefix = prefix;
	}

	/** The name without its prefix. */
	public String getName() {
		return name;
	}
}
