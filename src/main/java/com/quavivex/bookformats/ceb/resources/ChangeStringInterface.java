/*
 * Returns a converted copy of a string; each implementation decides the conversion.
 */
package com.quavivex.bookformats.ceb.resources;

/**
 * 文字转换(简繁体)
 */
public interface ChangeStringInterface {
	String changeString(String str);
}
