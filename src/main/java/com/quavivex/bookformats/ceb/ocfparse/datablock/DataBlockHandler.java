/*
 * Builds an href-keyed index of the item elements seen during an XML parse. On each startElement
 * callback it reads attributes from the parser's current element, so it must be registered with
 * the same parser it was built with. Character data and end tags are ignored. After the parse,
 * getItemByPath looks items up by their href string.
 */
package com.quavivex.bookformats.ceb.ocfparse.datablock;

import com.quavivex.bookformats.ceb.xml.parser.XMLElement;
import com.quavivex.bookformats.ceb.xml.parser.XMLHandler;
import com.quavivex.bookformats.ceb.xml.parser.XMLParser;

import java.util.Hashtable;

/**
 * <p>A <em>DataBlockHandler</em> is an XML handler which collects item elements by href.</p>
 * 
 */
public class DataBlockHandler implements XMLHandler {
	
	Hashtable<String, DataBlockItem> itemMapByPath;
	
	XMLParser parser;
	
	public DataBlockHandler(XMLParser parser) {
		itemMapByPath = new Hashtable<String, DataBlockItem>();
		this.parser = parser;
	}
	
	/**
	 * <p>Retrieve a dataBlockItem by href path.</p>
	 * 
	 * @param path
	 * @return
	 */
	public DataBlockItem getItemByPath(String path) {
		// Returns null for an href no item carried or before parsing has run; a null path makes
		// Hashtable throw NullPointerException.
		return itemMapByPath.get(path);
	}

	public void characters(char[] ch, int offset, int length) {
		//ignored
	}

	public void endElement() {
		//ignored
	}

	public void startElement() {
		XMLElement curElement = parser.getCurrentElement();
		// Only elements named item are recorded; all others are skipped.
		if(curElement.getName().equals("item")){
			String id = curElement.getAttribute("id");
			String href = curElement.getAttribute("href");
			String mimeType = curElement.getAttribute("media-type");
			String blockId = curElement.getAttribute("blockid");
			String mcpcontentid = curElement.getAttribute("mcpcontentid");
			DataBlockItem item = new DataBlockItem(id, href, mimeType, blockId,mcpcontentid);
			// Items without an href are built but dropped, and a repeated href replaces the
			// earlier item.
			if(href != null){
				itemMapByPath.put(href, item);
			}
		}
	}

}
