/*
 * Checked exception with no fields of its own, built with or without a message.
 */
package com.quavivex.bookformats.exception;

public class ChapterContentNotChargeException extends Exception {
	public ChapterContentNotChargeException(){
		super();
	}
	
	public ChapterContentNotChargeException(String s){
		super(s);
	}
}
