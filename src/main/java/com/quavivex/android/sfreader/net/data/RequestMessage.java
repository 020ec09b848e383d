/*
 * Builds the payload strings that DataProcess places in RequestData.sendData. GET builders return
 * a query string that starts with "?" and joins its parameters with "&", appending values as
 * given. The bookmark upload builds an XML body and wraps it with request. The chapter request can
 * carry a token hashed from the client agent and user ID.
 */
package com.quavivex.android.sfreader.net.data;

import android.text.TextUtils;

import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.util.LogUtil;
import com.quavivex.android.util.MD5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class RequestMessage {

	private static String simpleFormatStr = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Constructed from the pattern alone, so it formats in the device's default time zone and
	 * locale; every addMultiBookmark call shares it.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(simpleFormatStr);

	/**
	 * Prepends the UTF-8 XML declaration and wraps the body in a single Request root element.
	 */
	private static String request(StringBuilder body) {
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		builder.append("<Request>");
		builder.append(body);
		builder.append("</Request>");
		return builder.toString();
	}

	public static String getNextFromSeries(String contentId) {
		StringBuilder builder = new StringBuilder();
		builder.append("?contentId=");
		builder.append(contentId);
		return builder.toString();
	}
	
	/**
	 * 获取内容详情
	 * 
	 * @param catalogId
	 * @param contentId
	 * @param count 为空时不传
	 * @return
	 */
	public static String getContentInfo(String catalogId, String contentId, String count,String comment, String mode, boolean isReturnChange){
		StringBuilder builder = new StringBuilder();
		builder.append("?catalogId=");
		builder.append(catalogId);
		builder.append("&contentId=");
		builder.append(contentId);
		if (!TextUtils.isEmpty(count)) {
			builder.append("&count=");
			builder.append(count);
		}
		if (!TextUtils.isEmpty(comment)) {
			builder.append("&comment=");
			builder.append(comment);
		}
		if (!TextUtils.isEmpty(mode)) {
			builder.append("&mode=");
			builder.append(mode);
		}

		String isChangeValue = String.valueOf(isReturnChange);
		builder.append("&isReturnChange=" + isChangeValue);
		return builder.toString();
	}
	
	/**
	 * 获取书籍内容目录
	 * 
	 * @param contentId
	 * @param count 章节个数，不大于0时取全部，从1开始 
	 * @return
	 */
	public static String getChapterList(String contentId,int count) {
		StringBuilder builder = new StringBuilder();
		builder.append("?contentId=");
		builder.append(contentId);
		// Both branches start at 1. A positive count is sent as is, while zero or negative becomes
		// 100000; for count 20 the result is "?contentId=ID&start=1&count=20".
		if (count > 0) {
			builder.append("&start=");
			builder.append(1);
			builder.append("&count=");
			builder.append(count);
		} else {
			builder.append("&start=");
			builder.append(1);
			builder.append("&count=");
			builder.append(100000);
		}
		return builder.toString();
	}

	public static String getChapterInfo(String catalogId, String contentId,
			String chapterId, String clientAgent, String userID) {
		StringBuilder builder = new StringBuilder();
		builder.append("?catalogId=");
		builder.append(catalogId);
		builder.append("&contentId=");
		builder.append(contentId);
		builder.append("&chapterId=");
		builder.append(chapterId);
		// allowIssued is always sent as true.
		builder.append("&allowIssued=");
		builder.append(true);

		// The token is added only when both the client agent and the user ID are non-empty;
		// otherwise the request goes out without one.
		if (!TextUtils.isEmpty(clientAgent) && !TextUtils.isEmpty(userID)) {
			// 增加Token验证
			builder.append("&token=");
			builder.append(getToken(clientAgent, userID));
		}

		return builder.toString();
	}

	private static String getToken(String clientAgent, String userID) {
		// The token is the MD5 of the client agent, the user ID and a constant suffix,
		// concatenated in that order and hashed from the String's bytes in the platform default
		// charset.
		return MD5.getMD5((clientAgent + userID + "TOKEN_SALT_PLACEHOLDER")
				.getBytes());
	}

	public static String downloadContent(String catalogId, String contentId) {
		StringBuilder builder = new StringBuilder();
		// Only contentId goes into the query.
		builder.append("?contentId=");
		builder.append(contentId);
		return builder.toString();
	}

	/**
	 * 组装数据
	 * 
	 * @param contentId
	 * @param start
	 * @param count
	 * @return
	 */
	public static String getContentUserBookmark(String contentId, int start,
			int count) {
		StringBuilder builder = new StringBuilder();
		builder.append("?contentId=");
		builder.append(contentId);
		// Start and count are each sent only when positive; start 0 with count 10 gives
		// "?contentId=ID&count=10".
		if (start > 0) {
			builder.append("&start=");
			builder.append(start);
		}
		if (count > 0) {
			builder.append("&count=");
			builder.append(count);
		}
		return builder.toString();
	}

	public static String addMultiBookmark(ArrayList<Bookmark> contentList) {
		StringBuilder builder = new StringBuilder();
		builder.append("<AddMultiBookmarkReq>");
		// A null list still yields an empty AddMultiBookmarkReq with no BookmarkList element; an
		// empty list yields an empty BookmarkList.
		if (contentList != null) {
			builder.append("<BookmarkList>");
			for (Bookmark bookmark : contentList) {
				builder.append("<BookMarkInfo>");				
				builder.append("<operationType>");
				builder.append(bookmark.operationType);
				builder.append("</operationType>");
				builder.append("<bookMarkId>");
				builder.append(bookmark.bookmarkID);
				builder.append("</bookMarkId>");
				builder.append("<contentId>");
				builder.append(bookmark.contentID);
				builder.append("</contentId>");
				builder.append("<bookmarkType>");
				builder.append(bookmark.bookmarkType);
				builder.append("</bookmarkType>");
				builder.append("<chapterID>");
				builder.append(bookmark.chapterID);
				builder.append("</chapterID>");
				builder.append("<position>");
				builder.append(bookmark.position);
				builder.append("</position>");
				// A name is sent only for bookmarkType 1 with a non-empty name.
				if (bookmark.bookmarkType == 1
						&& !TextUtils.isEmpty(bookmark.bookmarkName)) {
					builder.append("<bookmarkName>");
					// 用户输入的书签名需转义，避免破坏XML结构
					builder.append(TextUtils.htmlEncode(bookmark.bookmarkName));
					builder.append("</bookmarkName>");
				}
				builder.append("<addTime>");
				// addBookmarkTime is read as milliseconds since the epoch. If it is null or not a
				// number, the exception is swallowed and addTime is sent empty.
				try {
					long longTime = Long.parseLong(bookmark.addBookmarkTime);
					LogUtil.i("longTime Time: " + longTime);
					builder.append(String.valueOf(simpleDateFormat
							.format(new Date(longTime))));
				} catch (Exception e) {
				}
				builder.append("</addTime>");
				builder.append("</BookMarkInfo>");
			}
			builder.append("</BookmarkList>");
		}
		builder.append("</AddMultiBookmarkReq>");
		return request(builder);
	}
	
	/**
	 * 获取封面链接
	 * @param contentId
	 * @param coverSize 封面尺寸等级
	 * @return
	 */
	public static String getContentCover(String contentId , int coverSize){
		StringBuilder builder = new StringBuilder();
		builder.append("?contentId=");
		builder.append(contentId);
		builder.append("&coverSize=");
		// coverSize is sent unchecked; DataProcess.getContentCover picks a value from 1 to 4 by
		// width.
		builder.append(coverSize);
		return builder.toString();
	}
}
