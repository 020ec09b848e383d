/*
 * Sends the reader's network requests and parses their XML replies. Each fetch method fills a
 * RequestData with the HTTP method, a payload from RequestMessage and an action name, then sends
 * it through the connection got once from getHttpConnect. If isValid accepts the reply, a SAX
 * handler runs over its bytes and its getter supplies the result. Subclasses supply the
 * connection, result-code messages, cached user ID and client agent. getChapterInfo,
 * getContentCover and getContentFromSeries throw on failure; the bookmark, list and download
 * methods return null or false; both getContentInfo methods return the ResponseData unchecked.
 */
package com.quavivex.android.sfreader.net.data;

import android.content.Context;

import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.data.ChapterListData;
import com.quavivex.android.sfreader.data.ContentBookmark;
import com.quavivex.android.sfreader.data.ContentFromSeries;
import com.quavivex.android.sfreader.data.DownloadInfo;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.net.exception.ServerErrException;
import com.quavivex.android.sfreader.net.parser.ChapterInfoHandler;
import com.quavivex.android.sfreader.net.parser.ChapterListHandler;
import com.quavivex.android.sfreader.net.parser.ContentCoverHandler;
import com.quavivex.android.sfreader.net.parser.ContentFromSeriesHandler;
import com.quavivex.android.sfreader.net.parser.ContentUserBookmarkHandler;
import com.quavivex.android.sfreader.net.parser.DownloadCaontentHandler;
import com.quavivex.android.sfreader.util.ChangeLanguageUtil;
import com.quavivex.android.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class DataProcess {
	private static final String TAG = "DataProcess";
	protected Context context;
	/**
	 * Shared by every request method; assigned once in the constructor and never replaced, so all
	 * calls go through the same connection object.
	 */
	private DataConnectInterface connect;

	public DataProcess(Context context) {
		// getHttpConnect runs from this constructor before this.context is set and before any
		// subclass field initialisers have run, so an implementation must use its argument rather
		// than instance state.
		connect = getHttpConnect(context);
		this.context = context;
	}

	/**
	 * Parses the reply body only; the caller is expected to have checked the result code already.
	 */
	protected void parserXml(DefaultHandler handler, ResponseData responseData) {
		parserXml(handler, responseData.resultContent);
	}

	public void parserXml(DefaultHandler handler, ByteArrayBuffer buffer) {
		// A null or empty body produces no SAX events, so the handler keeps whatever state it was
		// constructed with and its getter returns that.
		if (buffer == null || buffer.length() == 0) {
			return;
		}
		// Parse failures are logged and swallowed. Events delivered before the error have already
		// reached the handler, so callers may get a partly filled result rather than an exception.
		try {
			print(buffer);
			InputStream input = getByteArrayInputStream(buffer.toByteArray());
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			SAXParser saxPser = saxPF.newSAXParser();
			saxPser.parse(input, handler);
			// Reached only when parsing succeeds; closing a ByteArrayInputStream has no effect, so
			// skipping it on error loses nothing.
			input.close();
		} catch (ParserConfigurationException e) {
			LogUtil.e(TAG, "parserXml", e);
		} catch (SAXException e) {
			LogUtil.e(TAG, "parserXml", e);
		} catch (IOException e) {
			LogUtil.e(TAG, "parserXml", e);
		}
	}

	/**
	 * 处理由于中文参数问题有可能出现的网络信息(目录信息)中文参数乱码。
	 * 
	 * @param handler
	 * @param buffer
	 */
	public void parserXmlWithLanguage(DefaultHandler handler , ByteArrayBuffer buffer) {
		if(buffer == null || buffer.length() == 0){
			return;
		}
		try {
			print(buffer);
			// Unlike parserXml, the bytes pass through ChangeLanguageUtil.changeNetworkString to
			// produce the stream the parser reads; within this class only getChapterInfo uses this
			// path.
			InputStream iput = ChangeLanguageUtil
					.changeNetworkString(buffer.toByteArray());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(iput, handler);
			iput.close();
			System.gc();
		} catch (ParserConfigurationException e) {
			LogUtil.e(TAG, "parserXml", e);
		} catch (SAXException e) {
			LogUtil.e(TAG, "parserXml", e);
		} catch (IOException e) {
			LogUtil.e(TAG, "parserXml", e);
		}
	}
	
	/**
	 * Overridable hook for the stream that parserXml reads from.
	 */
	protected ByteArrayInputStream getByteArrayInputStream(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}

	protected void print(ByteArrayBuffer buffer) {
		// All logging work, including building a String from the whole body, is skipped unless
		// LogUtil.DEBUG is on.
		if (!LogUtil.DEBUG) {
			return;
		}
		try {
			// The body is decoded as UTF-8 regardless of the XML's declared encoding; every Java
			// platform supports UTF-8, so the catch below does not fire in practice.
			String f = new String(buffer.toByteArray(), "UTF-8");
			print(f);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, "print", e);
		}
	}

	protected void print(String resultXml) {
		// Any exception from logging is caught so a logging problem never interrupts parsing.
		try {
			LogUtil.i(TAG, "result xml " + resultXml);
		} catch (Exception e) {
			LogUtil.e(TAG, "print", e);
		}
	}

	/**
	 * 获取内容详情 getContentInfo
	 */
	public ResponseData getContentInfoResponseData(String contentId) {
		RequestData requestData = new RequestData();
		requestData.requestMethod = "GET";
		// With catalogId "1", count null, comment "0", mode null and isReturnChange false, the
		// query becomes "?catalogId=1&contentId=ID&comment=0&isReturnChange=false". The reply is
		// returned without isValid, so the caller must check for null and the result code.
		requestData.sendData = RequestMessage.getContentInfo("1", contentId, null, "0", null, false);
		requestData.action = "getContentInfo";
		requestData.useGzip = true;
		return connect.connection(requestData);
	}
	
	/**
	 * 获取内容详情 getContentInfo
	 */
	public ResponseData getContentInfoResponseDataNoCatalog(String contentId) {
		RequestData requestData = new RequestData();
		requestData.requestMethod = "GET";
		// Same request as above except mode "2", which adds "&mode=2" after the comment parameter.
		requestData.sendData = RequestMessage.getContentInfo("1", contentId, null, "0", "2", false);
		requestData.action = "getContentInfo";
		requestData.useGzip = true;
		return connect.connection(requestData);
	}
	
	/**
	 * 获取书籍内容目录
	 * 
	 * @param contentId
	 * @param count 章节个数，不大于0时取全部，从1开始
	 * @return
	 */
	public ChapterListData getChapterList(String contentId,int count) {
		RequestData requestData = new RequestData();
		requestData.requestMethod = "GET";
		// RequestMessage turns a count of zero or less into start 1 and count 100000, so such a
		// count asks for the whole directory up to that many entries.
		requestData.sendData = RequestMessage.getChapterList(contentId,count);
		requestData.action = "getChapterList";
		requestData.actionName = "获取书籍内容目录";
		requestData.useGzip = true;
		ResponseData responseData = connect.connection(requestData);
		ChapterListData chapterListData = null;
		// The null check must come first because isValid dereferences responseData. Any failure,
		// whether network or result code, yields null with no exception.
		if (responseData != null && isValid(responseData)) {
			ChapterListHandler handler = new ChapterListHandler();
			parserXml(handler, responseData);
			chapterListData = handler.getChapterListData();
		}
		return chapterListData;
	}

	/**
	 * 获取内容章节内容
	 * 
	 * @param catalogId
	 * @param contentId
	 * @param chapterId
	 * @return
	 * @throws ResultCodeException
	 * @throws ServerErrException
	 */
	public ChapterInfo getChapterInfo(String catalogId, String contentId,
			String chapterId) throws ResultCodeException, ServerErrException {
		return getChapterInfo(catalogId, contentId, chapterId, false);
	}

	/**
	 * 获取内容章节内容
	 * 
	 * @param catalogId
	 * @param contentId
	 * @param chapterId
	 * @param needToken 是否需要token验证
	 * @return
	 * @throws ResultCodeException
	 * @throws ServerErrException
	 */
	public ChapterInfo getChapterInfo(String catalogId, String contentId,
			String chapterId, boolean needToken) throws ResultCodeException,
			ServerErrException {
		RequestData requestData = new RequestData();
		requestData.requestMethod = "GET";
		String clientAgent = null;
		String userID = null;
		// The client agent and cached user ID are fetched only when a token is wanted. If either
		// comes back empty, RequestMessage leaves the token out rather than failing.
		if (needToken) {
			clientAgent = getClientAgent();
			userID = getUserIDFromCache();
		}
		requestData.sendData = RequestMessage.getChapterInfo(catalogId,
				contentId, chapterId, clientAgent, userID);
		requestData.action = "getChapterInfo";
		requestData.actionName = "获取内容章节内容";
		ResponseData responseData = connect.connection(requestData);
		// Order matters: no response maps to the generic server error. A response with a code
		// other than "0" or with no body carries that code's message in a ResultCodeException.
		if (responseData == null) {
			throw new ServerErrException(getServerErrStr(context));
		}
		if (!isValid(responseData)) {
			throw newResultCodeException(context, responseData.resultCode);
		}
		ChapterInfoHandler handler = new ChapterInfoHandler();
		// Chapter bodies go through parserXmlWithLanguage, unlike every other reply here.
		parserXmlWithLanguage(handler, responseData.resultContent);
		return handler.getChapterInfo();
	}
	
	/**
	 * 获取内容全部用户书签
	 * 
	 * @return
	 */
	public ContentBookmark getContentUserBookmark(String contentId, int start,
			int count) {
		RequestData requestData = new RequestData();
		requestData.requestMethod = "GET";
		// Start and count values that are zero or negative are left out of the query.
		requestData.sendData = RequestMessage.getContentUserBookmark(contentId,
				start, count);
		requestData.action = "getContentUserBookmark";
		requestData.actionName = "获取内容全部用户书签";
		ResponseData responseData = connect.connection(requestData);
		ContentBookmark contentBookmark = null;
		if (responseData != null && isValid(responseData)) {
			ContentUserBookmarkHandler handler = new ContentUserBookmarkHandler(
					contentId);
			parserXml(handler, responseData);
			contentBookmark = handler.getContentBookmark();
		}
		return contentBookmark;
	}

	/**
	 * 获取下载内容信息
	 * 
	 * @param catalogId
	 * @param contentID
	 * @param contentName
	 * @param authorName
	 * @return
	 */
	public DownloadInfo downloadContent(String catalogId, String contentID,
			String contentName, String authorName) {
		RequestData requestData = new RequestData();
		requestData.requestMethod = "GET";
		requestData.sendData = RequestMessage.downloadContent(catalogId,
				contentID);
		requestData.action = "downloadContent";
		requestData.actionName = "获取下载内容信息";
		ResponseData responseData = connect.connection(requestData);
		DownloadInfo downloadInfo = null;
		if (responseData != null && isValid(responseData)) {
			DownloadCaontentHandler handler = new DownloadCaontentHandler();
			parserXml(handler, responseData);
			downloadInfo = handler.getDownloadInfo();
			// The caller's ID, name and author are written onto the parsed object; a null result
			// from the handler is returned as is.
			if (downloadInfo != null) {
				downloadInfo.contentID = contentID;
				downloadInfo.contentName = contentName;
				downloadInfo.authorName = authorName;
			}
		}
		return downloadInfo;
	}

	/**
	 * 添加多个书签
	 * 
	 * @param contentList
	 * @return
	 */
	public boolean addMultiBookmark(ArrayList<Bookmark> contentList) {
		RequestData requestData = new RequestData();
		requestData.requestMethod = "POST";
		requestData.sendData = RequestMessage.addMultiBookmark(contentList);
		requestData.action = "addMultiBookmark";
		requestData.actionName = "添加多个书签";
		ResponseData responseData = connect.connection(requestData);
		boolean result = false;
		if (responseData != null) {
			// Success needs only result code "0"; unlike isValid, a missing body is accepted. No
			// response counts as failure.
			result = "0".equals(responseData.resultCode);
		}
		return result;
	}
	
	/**
	 * Requires code "0" and a non-null body. Passing null throws NullPointerException, which is
	 * why callers test for null first.
	 */
	public static boolean isValid(ResponseData responseData){
		return "0".equals(responseData.resultCode) && responseData.resultContent != null;
	}
	
	/**
	 * 获取内容封面
	 * @param contentId
	 * @param requestWidth
	 * @return
	 * @throws ResultCodeException
	 * @throws ServerErrException
	 */
	public String getContentCover(String contentId , int requestWidth) throws ResultCodeException, ServerErrException{
		RequestData requestData = new RequestData();
		requestData.requestMethod = "GET";
		int coverSize ;
		// Maps the requested width to a size level, with smaller widths giving larger numbers: 200
		// gives 4, 300 gives 3, 800 gives 2, and 1280 or more gives 1. Boundary values fall into
		// the next band, so 240 gives 3 and 320 gives 2.
		if(requestWidth < 240){
			coverSize = 4;
		}else if(requestWidth < 320){
			coverSize = 3;
		}else if(requestWidth < 1280){
			coverSize = 2;
		}else{
			coverSize = 1;
		}
		requestData.sendData = RequestMessage.getContentCover(contentId, coverSize);
		requestData.action = "getContentCover";
		requestData.actionName = "获取内容封面";
		ResponseData responseData = connect.connection(requestData);
		if (responseData == null) {
			throw new ServerErrException(getServerErrStr(context));
		}
		if (!isValid(responseData)) {
			throw newResultCodeException(context, responseData.resultCode);
		}
		ContentCoverHandler handler = new ContentCoverHandler();
		parserXml(handler, responseData);
		return handler.getCoverUrl();
	}
	
	/**
	 * 获取成套书籍关联内容
	 * @param contentId
	 * @return
	 * @throws ResultCodeException
	 * @throws ServerErrException
	 */
	public ContentFromSeries getContentFromSeries(String contentId) throws ResultCodeException, ServerErrException{
		RequestData requestData = new RequestData();
		requestData.requestMethod = "GET";
		// The query is just "?contentId=" followed by the ID.
		requestData.sendData = RequestMessage.getNextFromSeries(contentId);
		requestData.action = "getContentFromSeries";
		requestData.actionName = "获取成套书籍关联内容";
		ResponseData responseData = connect.connection(requestData);
		if (responseData == null) {
			throw new ServerErrException(getServerErrStr(context));
		}
		if (!isValid(responseData)) {
			throw newResultCodeException(context, responseData.resultCode);
		}
		ContentFromSeriesHandler handler = new ContentFromSeriesHandler();
		parserXml(handler, responseData);
		return handler.getContentFromSeries();
	}

	protected ResultCodeException newResultCodeException(Context context,
			String resultCode) {
		// The message comes from the subclass's getResultString; the raw code travels alongside it
		// so callers can branch on the code rather than the text.
		return newResultCodeException(getResultString(context, resultCode), resultCode);
	}

	protected ResultCodeException newResultCodeException(String resultStr,
			String resultCode) {
		// Overridable so a subclass can return its own ResultCodeException subtype.
		return new ResultCodeException(resultStr, resultCode);
	}

	/**
	 * 获取字符串
	 * 
	 * @param context
	 * @param resultCode
	 * @return
	 */
	protected abstract String getResultString(Context context, String resultCode);

	/**
	 * 获取UserID
	 * 
	 * @return
	 */
	protected abstract String getUserIDFromCache();

	protected abstract String getServerErrStr(Context context);

	/**
	 * Combined with the cached user ID to compute the chapter request token.
	 */
	protected abstract String getClientAgent();

	/**
	 * Called once, from the constructor, before the context field is assigned.
	 */
	protected abstract DataConnectInterface getHttpConnect(Context context);

}
