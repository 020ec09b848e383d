/*
 * Checked exception with an optional message; it adds no state or behaviour to Exception.
 */
package com.quavivex.bookformats.exception;

/**
 * 无下载或在线项存在的异常
 */
public class ChapterContentNotFoundException extends Exception {
	public ChapterContentNotFoundException(){
		super();
	}
	
	public ChapterContentNotFoundException(String s){
		super(s);
	}
}
