/*
 * Transport contract: one request in, one ResponseData out, or null when it fails.
 */
package com.quavivex.android.sfreader.net.data;

/**
 * 发送一个请求，失败时返回 null
 */
public interface DataConnectInterface {
	ResponseData connection(RequestData requestData);
}
