package com.quavivex.bookformats.ceb.xml.parser;

/**
 * Receives the events of an {@link XMLParser}; the element concerned is the parser's current element.
 */
public interface XMLHandler {
	void startElement();

	void endElement();

	void characters(char[] ch, int start, int length);
}
