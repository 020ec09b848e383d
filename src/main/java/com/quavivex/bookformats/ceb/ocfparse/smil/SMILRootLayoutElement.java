/*
 * Page width and height, with a background colour that defaults to white.
 */
package com.quavivex.bookformats.ceb.ocfparse.smil;

import android.graphics.Color;

/**
 * 根布局：页面尺寸与背景色
 */
public class SMILRootLayoutElement {
	public int width;
	public int height;
	public int bockgroudColor = Color.WHITE;
}
