/*
 * Base for response types that holds a status code, a result code and a description, which
 * toString joins into one labelled line.
 */
package com.pelrotra.sfreader.http.common;

/**
 *
 * 基础信息，包含状态部分，说明部分
 * 
 */
public abstract class BasicInfo {

	/**
	 * 状态码
	 */
	public int mStatusCode;

	/**
	 * 结果码
	 */
	public int mResultCode;
	
	/**
	 * 说明信息
	 */
	public String mRespDescription;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("status code:").append(mStatusCode).append(" ");
		sb.append("result-code:").append(mResultCode).append(" ");
		sb.append("description:").append(mRespDescription);
		return sb.toString();
	}
}
