/*
 * Checked exception with an optional message and no members beyond its two constructors.
 */
package com.quavivex.bookformats.exception;

public class ChapterContentLargestException extends Exception {
	public ChapterContentLargestException(){
		super();
	}
	
	public ChapterContentLargestException(String s){
		super(s);
	}
}
