package com.quavivex.bookformats.ceb.ocfparse.datablock;

import com.quavivex.bookformats.ceb.xml.parser.XMLParser;

import java.io.InputStream;

public class DataBlockParser {

	DataBlockHandler dataBlockHandler;
	
	InputStream is;
	
	/**
	 * <P><i>DataBlockParser</i> Constructor .</P>
	 * 
	 * @param is the input stream which is used to parse XML
	 */
	public DataBlockParser(InputStream is){
		this.is = is;
	}

	/**
	 * <p>
	 * Start processing the XML
	 * </p>
	 */
	public void doParse() {
		// Each call builds a new parser and handler over the same stream; the stream is not closed
		// here.
		XMLParser parser = null;
		parser = new XMLParser(is);
		dataBlockHandler = new DataBlockHandler(parser);
		parser.addXMLHandler(dataBlockHandler);
		parser.process();
	}
	
	/**
	 * <p>Get {@link DataBlockHandler} </p>
	 * 
	 * @return
	 */
	public DataBlockHandler getDataBlockHandler(){
		// Null until doParse has run.
		return dataBlockHandler;
	}
}
