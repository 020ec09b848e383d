/*
 * Checked exception for a failed table-of-contents lookup; isLeftOut records which end was passed
 * and defaults to true.
 */
package com.quavivex.bookformats.exception;

public class TocItemNotFoundException extends Exception {
	
	private boolean isLeftOut = true;

	public TocItemNotFoundException(boolean isLeftOut,String s) {
		super(s);
		this.isLeftOut = isLeftOut;
	}
	
	public TocItemNotFoundException(String s){
		super(s);
	}
}
