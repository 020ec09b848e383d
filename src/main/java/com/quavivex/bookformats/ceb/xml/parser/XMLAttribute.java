/*
 * An XML node that also carries an attribute's string value, set once by a package-private
 * constructor.
 */
package com.quavivex.bookformats.ceb.xml.parser;

public class XMLAttribute extends XMLNode {

	private String value;
	
	XMLAttribute(String name , String namspace , String prefix , String value) {
		super(name , namspace , prefix);
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
}
