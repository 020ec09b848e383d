/*
 * Runs an NCX parse: doParse wires a new XMLParser on the stream to an NCXHandler and processes
 * it, after which getNcxHandler returns that handler; before doParse it returns null.
 */
package com.quavivex.bookformats.ceb.ocfparse.ncx;

import com.quavivex.bookformats.ceb.resources.ChangeStringInterface;
import com.quavivex.bookformats.ceb.xml.parser.XMLParser;

import java.io.InputStream;

public class NCXParser {

	InputStream is;
	NCXHandler ncxHandler;
	ChangeStringInterface changeStringInterface;
	
	public NCXParser(InputStream inputStream, ChangeStringInterface changeStringInterface){
		is=inputStream;
		this.changeStringInterface = changeStringInterface;
	}
	
	public void doParse() {
		XMLParser xmlParser=new XMLParser(is);
		ncxHandler=new NCXHandler(xmlParser,this.changeStringInterface);
		xmlParser.addXMLHandler(ncxHandler);
		xmlParser.process();
	}

	public NCXHandler getNcxHandler() {
		return ncxHandler;
	}
}
