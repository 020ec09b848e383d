/*
 * A named SMIL region: its left and top position, its width and height, and its zIndex, all as
 * integers.
 */
package com.quavivex.bookformats.ceb.ocfparse.smil;

/**
 * 区域：位置、大小与层次
 */
public class SMILRegionElement {
	public String id;
	public int left;
	public int top;
	public int width;
	public int height;
	public int zIndex;

	public SMILRegionElement(String id, int left, int top, int width, int height, int zIndex) {
		this.id = id;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.zIndex = zIndex;
	}
}
