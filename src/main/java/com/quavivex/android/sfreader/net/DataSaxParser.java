/*
 * Binds the generic DataProcess request flow to this app through its hooks: messages for result
 * codes and server errors come from ResultCodeControl, the user ID from ClientInfoUtil, the client
 * version from HttpUtils, and the transport is a new HttpConnect. One instance holding the
 * application context is created lazily and shared by callers such as DRMSaxParser and
 * BookmarkUtil.
 */
package com.quavivex.android.sfreader.net;

import android.content.Context;

import com.norsavik.android.core.model.http.HttpUtils;
import com.quavivex.android.sfreader.net.data.DataConnectInterface;
import com.quavivex.android.sfreader.net.data.DataProcess;
import com.quavivex.android.sfreader.util.ClientInfoUtil;

/**
 * 应用使用的服务器请求：消息取自 ResultCodeControl，连接为 HttpConnect
 */
public class DataSaxParser extends DataProcess {
	private static DataSaxParser sInstance;

	private DataSaxParser(Context context) {
		super(context);
	}

	/**
	 * Synchronized so two threads that call it first cannot create two instances.
	 */
	public static synchronized DataSaxParser getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DataSaxParser(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	protected String getResultString(Context context, String resultCode) {
		return ResultCodeControl.getResultString(context, resultCode);
	}

	@Override
	protected String getUserIDFromCache() {
		// Gives the guest ID when no user is logged in.
		return ClientInfoUtil.getUserID();
	}

	@Override
	protected String getServerErrStr(Context context) {
		return ResultCodeControl.getServerErrStr(context);
	}

	@Override
	protected String getClientAgent() {
		return HttpUtils.getClientVersion();
	}

	@Override
	protected DataConnectInterface getHttpConnect(Context context) {
		// Returns a new connection object on every call rather than a shared one.
		return new HttpConnect(context);
	}
}
