/*
 * Text node that reads its span from the shared paragraph buffer and holds nothing to release.
 */
package com.quavivex.bookformats;

/**
 * 文字信息节点
 */
public class TextElement extends ResElement {

	public TextElement(){
		super("text");
	}
	
	public String getText(){
		if(this.contentSb!=null){
			return this.contentSb.substring(this.getStartIndex(), this.getEndIndex());
		}
		return "";
	}

	public void releaseRes() {
	}

}
