/*
 * A magazine page as an ordered list of lines, empty at first.
 */
package com.quavivex.bookformats;

import java.util.ArrayList;

/**
 * 杂志的一页
 */
public class MagazinePage {
	public ArrayList<MagazineLine> lines = new ArrayList<MagazineLine>();
}
