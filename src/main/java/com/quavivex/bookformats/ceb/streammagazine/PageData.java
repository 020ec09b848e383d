/*
 * Holds one parsed page: its title, content builder and the text and image elements found on it.
 * releaseRes releases each element and nulls the list, so a later addResElement fails.
 */
package com.quavivex.bookformats.ceb.streammagazine;

import com.quavivex.bookformats.ResElement;

import java.util.ArrayList;

public final class PageData {
	
	/**
	 * 页面的内容
	 */
	public StringBuilder content;
	
	/**
	 * 页面的标题
	 */
	public String title;
	
	/**
	 * 资源集合
	 */
	public ArrayList<ResElement> resList = new ArrayList<ResElement>();
	
	public void addResElement(ResElement res){
		resList.add(res);
	}
	
	public void releaseRes(){
		if(resList != null){
			for (ResElement res : resList) {
				res.releaseRes();
			}
			resList.clear();
			resList = null;
		}
	}
	
}
