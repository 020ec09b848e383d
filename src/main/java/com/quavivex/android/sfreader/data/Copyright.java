package com.quavivex.android.sfreader.data;

import java.io.Serializable;

/**
 * 版权信息
 */
public class Copyright implements Serializable {
	public String publisher;
	public String isbn;
	public String validity;
	public String infomation;
}
