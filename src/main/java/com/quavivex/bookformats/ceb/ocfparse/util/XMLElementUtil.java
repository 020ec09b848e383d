/*
 * Tests whether an element's ancestry matches a slash-separated path read upward: the first
 * segment must equal the element's name, the next its parent's name, so "p/body" matches a p
 * inside body.
 */
package com.quavivex.bookformats.ceb.ocfparse.util;

import com.quavivex.bookformats.ceb.xml.parser.XMLElement;

public class XMLElementUtil {
	/**
	 * 匹配元素的路劲是否与指定的路劲相同
	 * <p>Title: match</p>
	 * <p>@param element
	 * <p>@param path
	 * <p>@return
	 */
	public static boolean match(XMLElement element, String path) {
		boolean flag = true;
		String[] paths = path.split("/");
		XMLElement e = element;
		for (int i = 0; i < paths.length; i++) {
			if(e !=null && e.getName().equals(paths[i])){
				e = e.getParent();
			}else{
				flag = false;
				break;
			}
		}
		return flag;
	}
}
