/*
 * Runs an OPF parse: doParse feeds the stream through a new XMLParser into an OPFHandler, which
 * getOpfHandler then returns.
 */
package com.quavivex.bookformats.ceb.ocfparse.opf;

import com.quavivex.bookformats.ceb.xml.parser.XMLParser;

import java.io.InputStream;

public class OPFParser {

	InputStream is;
	OPFHandler opfHandler;
	
	public OPFParser(InputStream inputStream){
		is=inputStream;
	}
	
	public void doParse() {
		XMLParser xmlParser=new XMLParser(is);
		opfHandler=new OPFHandler(xmlParser);
		xmlParser.addXMLHandler(opfHandler);
		xmlParser.process();
	}

	public OPFHandler getOpfHandler() {
		return opfHandler;
	}
	
}
