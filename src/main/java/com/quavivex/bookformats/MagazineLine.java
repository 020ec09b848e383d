/*
 * A magazine page line: the resource number resid and a start and end index.
 */
package com.quavivex.bookformats;

/**
 * 杂志页中的一行：资源序号与文字范围
 */
public class MagazineLine {
	public int resid;
	public int startIndex;
	public int endIndex;

	public MagazineLine(int resid, int startIndex, int endIndex) {
		this.resid = resid;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}
}
