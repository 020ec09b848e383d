/*
 * Plain holder filled by HttpConnect; resultContent stays null when the reply had no body.
 */
package com.quavivex.android.sfreader.net.data;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 服务器应答：结果码（"0" 为成功）与应答内容
 */
public class ResponseData {
	public String resultCode;
	public ByteArrayBuffer resultContent;
}
