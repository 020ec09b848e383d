/*
 * Base for magazine page elements: it copies left, top, width, height and zIndex from a
 * SMILRegionElement once, at construction, into plain int fields.
 */
package com.quavivex.android.sfreader.magazine2;

import com.quavivex.bookformats.ceb.ocfparse.smil.SMILRegionElement;

/**
 * 内容描述的基本元素
 *
 */
public class SmilElement {

	/** 距离左 */
	public int left;
	/** 距离顶 */
	public int top;
	/** 宽 */
	public int width;
	/** 高 */
	public int height;
	/** 排序 */
	public int zIndex;

	public SmilElement(SMILRegionElement smil) {
		// A null region is replaced by a SMILRegionElement built from null and zero arguments, so
		// the copy below never dereferences null.
		if (smil == null) {
			smil = new SMILRegionElement(null, 0, 0, 0, 0, 0);
		}
		left = smil.left;
		top = smil.top;
		width = smil.width;
		height = smil.height;
		zIndex = smil.zIndex;
	}
}
