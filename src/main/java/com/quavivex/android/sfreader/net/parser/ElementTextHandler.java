/*
 * Turns SAX callbacks into two hooks for subclasses: the name at each start tag and, at each end
 * tag, the name with the trimmed text gathered since the last start or end tag.
 */
package com.quavivex.android.sfreader.net.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 响应解析的基类：收集每个元素的文本，元素结束时交给子类（已去首尾空白）。
 * 元素名取 localName，解析器不给时取 qName
 */
public abstract class ElementTextHandler extends DefaultHandler {
	/** 自上一个元素开始或结束以来的文本 */
	protected final StringBuilder sb = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing at every start tag drops text that comes before a child: for <a>x<b>y</b></a>,
		// b receives "y" and a receives "".
		sb.setLength(0);
		startElement(localName.length() > 0 ? localName : qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		endElement(localName.length() > 0 ? localName : qName, sb.toString().trim());
		// Cleared only after the hook, so a subclass can still read the untrimmed sb inside
		// endElement.
		sb.setLength(0);
	}

	protected void startElement(String name) {
	}

	protected abstract void endElement(String name, String text);
}
