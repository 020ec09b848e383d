/*
 * Serializable package-offer record; currentState starts at "-1" while the other fields start
 * null.
 */
package com.quavivex.android.sfreader.data;

import java.io.Serializable;

/**
 * 套餐信息
 */
public final class PackProductInfo implements Serializable {
	public String catalogID;
	public String catalogName;
	/** 价格（单位为分） **/
	public String price;
	public String readPointPrice;
	/** 购买状态 **/
	public String currentState = "-1";
}
