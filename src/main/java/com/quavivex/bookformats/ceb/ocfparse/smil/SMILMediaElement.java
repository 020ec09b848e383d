/*
 * Base holder for a SMIL media item, keeping only its source path.
 */
package com.quavivex.bookformats.ceb.ocfparse.smil;

/**
 * 媒体元素基类
 */
public class SMILMediaElement {
	/** 资源路径 */
	public String src;

	public SMILMediaElement(String src) {
		this.src = src;
	}
}
