/*
 * Shared base for server connections: subclasses keep the Context passed to the constructor, and
 * getDefaultHttpClient builds a new Apache DefaultHttpClient on each call with the same connect
 * and read timeout. getServerUrl lets a JVM system property replace the built-in API address.
 */
package com.quavivex.android.sfreader.net;

import android.content.Context;

import com.norsavik.android.core.model.http.HttpUtils;
import com.quavivex.android.sfreader.net.data.DataConnectInterface;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 连接服务器的公共部分：HttpClient 与服务器地址
 */
public abstract class AbsConnect implements DataConnectInterface {
	/**
	 * In milliseconds: 20 * 1000 = 20000, i.e. 20 seconds, used both for opening the connection
	 * and for waiting between reads.
	 */
	private static final int TIMEOUT = 20 * 1000;
	protected Context context;

	public AbsConnect(Context context) {
		this.context = context;
	}

	/**
	 * The context argument is not used; each call returns a separate client with its own params,
	 * so callers share no connection state through it.
	 */
	public static DefaultHttpClient getDefaultHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/** 服务器地址：系统属性 "quavivex.api.url"，否则为应用的 API 地址 */
	public static String getServerUrl() {
		return System.getProperty("quavivex.api.url", HttpUtils.norsavik_url);
	}
}
