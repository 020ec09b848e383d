/*
 * Holds one voice choice: the name stored as the setting, plus a drawable id and a string id,
 * where zero or less means none.
 */
package com.norsavik.android.reader.soundreader;

public class IconItemPO {
	public int resId;
	public int stringId;
	private final String name;
	
	public IconItemPO(String name,int res,int stringId){
		this.name =name;
		this.resId = res;
		this.stringId =stringId;
	}

	public String getName() {
		return name;
	}

	public int getResId() {
		return resId;
	}
	
	public int getStringId() {
		return stringId;
	}
}
