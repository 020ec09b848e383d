/*
 * Converts simplified Chinese text to traditional one char at a time through
 * ChineseChar.sim2TraMap. Null or empty input is returned unchanged.
 */
package com.quavivex.android.util;

/**
 * 简繁体转换
 */
public final class ChineseTranslate {
	public static final String sim2Tra(String sim){
		return translate(sim, true);
	}
	
	private static final String translate(String sim, boolean isSim2Tra){
		if(sim == null || sim.length() == 0){
			return sim;
		}
		StringBuilder sb = new StringBuilder(sim);
		int length = sim.length();
		Character c;
		for(int i=0;i<length;i++){
			c = sb.charAt(i);
			if(isSim2Tra){
				c = ChineseChar.sim2TraMap.get(c);
			} else {
				c = ChineseChar.tra2SimMap.get(c);
			}
			// Chars with no mapping are left as they are.
			if(c != null){
				sb.setCharAt(i, c);
			}
		}
		return sb.toString();
	}
}
