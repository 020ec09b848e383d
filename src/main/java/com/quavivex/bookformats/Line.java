/*
 * One line of text as an inclusive range, so a line of one character has startIndex equal to
 * endIndex.
 */
package com.quavivex.bookformats;

/**
 * 一行文字在文本中的范围，endIndex 包含在内
 */
public class Line {
	public int startIndex;
	public int endIndex;

	public Line(int startIndex, int endIndex) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}
}
