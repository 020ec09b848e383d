/*
 * Runs a namespace-aware SAX parse over one stream and keeps the open elements as a chain of
 * XMLElements linked to their parents. Each start, end and text event goes to every registered
 * XMLHandler, in the order they were added. Handlers learn which element an event concerns by
 * calling getCurrentElement. It is set before the startElement handlers run, and it stays on the
 * closing element until every endElement handler has returned. Handlers must be added before
 * process is called, and process reads the stream to its end.
 */
package com.quavivex.bookformats.ceb.xml.parser;

import com.quavivex.android.util.LogUtil;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * A namespace-aware SAX parse that keeps the chain of open elements and hands every event to the
 * registered {@link XMLHandler}s. During endElement the current element is the one being closed.
 */
public class XMLParser extends DefaultHandler {
	private InputStream is;
	private ArrayList<XMLHandler> handlers = new ArrayList<XMLHandler>();
	/**
	 * The innermost open element; null before the root opens and after the root closes.
	 */
	private XMLElement currentElement;

	public XMLParser(InputStream is) {
		this.is = is;
	}

	public void addXMLHandler(XMLHandler handler) {
		handlers.add(handler);
	}

	public XMLElement getCurrentElement() {
		return currentElement;
	}

	/** Parses the whole stream; a malformed document ends the parse where it breaks. */
	public void process() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// External general and parameter entities are turned off, so the parse loads no
			// outside DTD or included file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser().parse(new InputSource(is), this);
		} catch (Exception e) {
			// Every failure is only logged. If the factory rejects a feature, nothing is parsed;
			// if the XML is malformed, handlers keep the events they received before it.
			LogUtil.e("XMLParser", "process", e);
		}
	}

	/**
	 * Returns the text before the first colon, or an empty string when there is none; for example
	 * "dc:title" gives "dc".
	 */
	private static String prefixOf(String qName) {
		int colon = qName.indexOf(':');
		return colon == -1 ? "" : qName.substring(0, colon);
	}

	/**
	 * Uses the parser's local name when it gives one, otherwise the text after the first colon of
	 * the qualified name. With no colon, indexOf gives -1, so the whole name is kept.
	 */
	private static String localOf(String localName, String qName) {
		return localName.length() > 0 ? localName : qName.substring(qName.indexOf(':') + 1);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The new element takes the previous current element as its parent, so the open elements
		// form a stack.
		currentElement = new XMLElement(localOf(localName, qName), uri, prefixOf(qName), currentElement);
		for (int i = 0; i < attributes.getLength(); i++) {
			String aq = attributes.getQName(i);
			currentElement.addAttribute(new XMLAttribute(localOf(attributes.getLocalName(i), aq),
					attributes.getURI(i), prefixOf(aq), attributes.getValue(i)));
		}
		// Handlers run after every attribute is attached, so they can read them all.
		for (XMLHandler handler : handlers) {
			handler.startElement();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Handlers run before the element is popped, so they still see the element that is
		// closing.
		for (XMLHandler handler : handlers) {
			handler.endElement();
		}
		// Steps back to the parent, which is null once the root has closed.
		currentElement = currentElement.getParent();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text that arrives with no open element is not passed on.
		if (currentElement == null) {
			return;
		}
		for (XMLHandler handler : handlers) {
			handler.characters(ch, start, length);
		}
	}
}
