/*
 * Answers every external entity request, such as a DTD, with an empty document, so parsing reads
 * no file and no network.
 */
package com.quavivex.bookformats.ceb.ocfparse.smil;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;

/**
 * 不下载 DTD：任何外部实体都解析为空
 */
public class DummyDtdResolver implements EntityResolver {
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
