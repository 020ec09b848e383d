/*
 * Resolves the content key for one content ID in three tiers: the in-memory map in SharedStatic,
 * then the DRMDataDB table, then the server's getContentTicket action. A database hit is copied
 * into memory, and a server result is written to both, so the next lookup for that ID needs no
 * network. The single instance holds the application Context and one HttpConnect; server XML is
 * parsed by ContentTicketHandler through DataSaxParser. Failures surface as DRMException with a
 * null result code for no reply or an unusable body, and the server's code when the server rejects
 * the request.
 */
package com.quavivex.android.sfreader.net;

import android.content.Context;
import android.text.TextUtils;

import com.quavivex.android.sfreader.dao.DRMDataDB;
import com.quavivex.android.sfreader.dao.SharedStatic;
import com.quavivex.android.sfreader.data.drm.ContentTicket;
import com.quavivex.android.sfreader.net.data.RequestData;
import com.quavivex.android.sfreader.net.data.ResponseData;
import com.quavivex.android.sfreader.net.drm.ContentTicketHandler;
import com.quavivex.android.sfreader.net.drm.DRMException;

/**
 * 取版权凭证：先查内存缓存与凭证库，没有时向服务器请求并保存
 */
public class DRMSaxParser {
	private static DRMSaxParser sInstance;
	private final Context mContext;
	private final HttpConnect mConnect;

	private DRMSaxParser(Context context) {
		mContext = context;
		mConnect = new HttpConnect(context);
	}

	/**
	 * Keeps the application context rather than the caller's, so an Activity passed in is not held
	 * by the singleton.
	 */
	public static synchronized DRMSaxParser getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DRMSaxParser(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * A ticket found locally carries only keyValue; its other fields stay at their defaults.
	 */
	public ContentTicket getContentTicket(String contentID) throws DRMException {
		String keyValue = SharedStatic.getDrmKeyValue(contentID);
		// A null or empty value in memory falls through to the database, which is opened and
		// closed around this single lookup.
		if (TextUtils.isEmpty(keyValue)) {
			DRMDataDB db = new DRMDataDB(mContext);
			db.open();
			keyValue = db.getKeyValue(contentID);
			db.close();
		}
		// The network is used only when neither cache holds a key for this ID.
		if (TextUtils.isEmpty(keyValue)) {
			return findContentTicket(contentID);
		}
		SharedStatic.putDrmKeyValue(contentID, keyValue);
		ContentTicket ticket = new ContentTicket();
		ticket.keyValue = keyValue;
		return ticket;
	}

	/**
	 * 向服务器请求凭证并保存。无应答时结果码为空，服务器拒绝时带服务器的结果码（"1002" 为未付费）。
	 */
	public ContentTicket findContentTicket(String contentID) throws DRMException {
		RequestData requestData = new RequestData();
		requestData.requestMethod = "GET";
		requestData.action = "getContentTicket";
		requestData.actionName = "获取版权凭证";
		requestData.sendData = "?contentId=" + contentID;
		ResponseData responseData = mConnect.connection(requestData);
		// A null reply means HttpConnect saw a non-200 status or an exception, so there is no
		// result code to report.
		if (responseData == null) {
			throw new DRMException(ResultCodeControl.getServerErrStr(mContext), null);
		}
		// A reply rejected here passes the server's own code into the exception, which is how
		// callers learn of codes such as the unpaid one.
		if (!DataSaxParser.isValid(responseData)) {
			throw new DRMException(ResultCodeControl.getResultString(mContext, responseData.resultCode), responseData.resultCode);
		}
		ContentTicketHandler handler = new ContentTicketHandler();
		DataSaxParser.getInstance(mContext).parserXml(handler, responseData.resultContent);
		ContentTicket ticket = handler.getContentTicket();
		// A body that parses but has no keyValue element, or an empty one, is treated the same as
		// no reply.
		if (ticket == null || TextUtils.isEmpty(ticket.keyValue)) {
			throw new DRMException(ResultCodeControl.getServerErrStr(mContext), null);
		}
		// Stored in the database and in memory so the next getContentTicket for this ID is
		// answered without the network.
		DRMDataDB db = new DRMDataDB(mContext);
		db.open();
		db.saveContentTicket(contentID, ticket.keyValue);
		db.close();
		SharedStatic.putDrmKeyValue(contentID, ticket.keyValue);
		return ticket;
	}
}
