/*
 * Supplies the download framework with a byte stream and a total length for a queued download,
 * choosing the source by the record's type. The framework's download id is looked up in the
 * download content provider, and its columns are copied into a DownloadInfo. The mime type column
 * then routes the request to a voice, serialised-chapter or book path. The chapter path fetches
 * the chapter text, encrypts it and serves it from memory. The book path may first fetch a fresh
 * record, writes its URL back to the provider, requests a content ticket and then opens an HTTP
 * GET that can resume from the start position.
 */
package com.quavivex.android.sfreader.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.norsavik.android.reader.ReaderApp;
import com.quavivex.android.download.DownloadAPI;
import com.quavivex.android.download.HttpHandler;
import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.data.DownloadInfo;
import com.quavivex.android.sfreader.presenter.DownloadPresenter;
import com.quavivex.android.sfreader.util.ClientInfoUtil;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.quavivex.android.sfreader.util.Constants;
import com.quavivex.android.sfreader.util.VoiceStreamRecorder;
import com.quavivex.android.util.LogUtil;
import com.quavivex.bookformats.ceb.util.SimpleCrypto;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * 下载引擎
 *
 */
public class DownloadHttpEngine extends HttpHandler{

	/**
	 * Application context taken once in the constructor; it is used for the content resolver and
	 * for the parser singletons.
	 */
	private Context mContext;
	
	/**
	 * Ensures the book download directory exists before any stream is requested.
	 */
	public DownloadHttpEngine(){
		CommonUtil.createFileDir(Constants.BOOKS_DOWNLOAD);
		mContext = ReaderApp.getInstance().getContext();
	}

	/**
	 * Returns null when the download record cannot be read; any mime type other than the voice and
	 * serialise markers, including null, falls through to the book path.
	 */
	@Override
	public DownloadInputStream getDownloadFileStream(
			String contentID, long downloadStartPos, long downloadId) {
		DownloadInfo downloadInfo = getDownloadInfoById(downloadId);
		if(downloadInfo == null){
			return null;
		}
		if ("VALUE_DOWNLOAD_TYPE_VOICE".equals(downloadInfo.mimeType)) {
			return downloadVoice(contentID, downloadStartPos, downloadInfo);
		}else if("VALUE_DOWNLOAD_TYPE_SERIALISE".equals(downloadInfo.mimeType)){
			return downloadSerialise(contentID, downloadStartPos, downloadInfo);
		}else {
			return downloadBook(contentID, downloadStartPos, downloadInfo);
		}
	}

	private DownloadInputStream downloadSerialise(String contentID, long downloadStartPos, DownloadInfo downloadInfo){
		// Passes the content id, the chapter position as a string and the current user id to the
		// presenter before the chapter is requested.
		DownloadPresenter.saveSerialiseAuthenticateInfos(downloadInfo.contentID, downloadInfo.position+"", ClientInfoUtil.getUserID());
		
		try {
			ChapterInfo chapterInfo= DataSaxParser.getInstance(mContext).getChapterInfo("", downloadInfo.contentID, downloadInfo.position+"", true);
			if(chapterInfo != null && !TextUtils.isEmpty(chapterInfo.content)){
				// The stream holds the encrypted text's bytes in the platform default charset, so
				// lengths and offsets refer to that encoded form, not to characters.
				ByteArrayInputStream byInputStream = new ByteArrayInputStream(SimpleCrypto.encrypt("online@quavivex", chapterInfo.content).getBytes());
				// Resuming skips bytes already received, and the total adds them back: 1000
				// encrypted bytes with start 300 give skipped 300, available 700, total 1000.
				long skipped = byInputStream.skip(downloadStartPos);
				return new DownloadInputStream(byInputStream, byInputStream.available() + skipped, true);
			}
		} catch (Exception e) {
			LogUtil.e("DownloadHttpEngine", "downloadSerialise", e);
		}
		return null;
	}
	
	private DownloadInputStream downloadBook(String contentID, long downloadStartPos, DownloadInfo downloadInfo){
		// When the stored URL is empty or the size is zero, a new download record is requested
		// from the server using the stored id, name and author.
		if(downloadInfo == null || TextUtils.isEmpty(downloadInfo.url) || downloadInfo.size == 0){
			downloadInfo = DataSaxParser.getInstance(mContext).downloadContent("1", downloadInfo.contentID, downloadInfo.contentName, downloadInfo.authorName);
		}
		if(downloadInfo != null && !TextUtils.isEmpty(downloadInfo.url)){
			// The URL is written into the data1 column of every provider row whose data0 matches
			// the content id, through CONTENT_URI_NOT_NOTICE.
			ContentValues values = new ContentValues();
			values.put("data1", downloadInfo.url);
			mContext.getContentResolver().update(DownloadAPI.CONTENT_URI_NOT_NOTICE, values, "data0 =?", new String[]{downloadInfo.contentID});
			try {
				// A ticket lookup failure is only logged; the download still proceeds.
				DRMSaxParser.getInstance(mContext).findContentTicket(downloadInfo.contentID);
			} catch (Exception e) {
				LogUtil.e("DownloadHttpEngine", "downloadBook", e);
			}
			return onDwnload(downloadInfo.url, downloadStartPos, downloadInfo.size, true);
		}
		return null;
	}
	
	/**
	 * bl is passed through unchanged to the DownloadInputStream. Returns null on any status other
	 * than 200 or 206, or on any exception.
	 */
	private DownloadInputStream onDwnload(String url, long downloadStartPos, long totalSize, boolean bl) {
		try {
			DefaultHttpClient client = AbsConnect.getDefaultHttpClient(mContext);
			HttpGet httpGet = HttpConnect.getHttpGet(url);
			httpGet.setHeader("x-referred", "10.118.156.56");
			// A zero start position sends no Range header, so the whole file is requested.
			if(downloadStartPos != 0){
				httpGet.setHeader("Range", "bytes="+downloadStartPos+"-");
			}
			Header[] headers = httpGet.getAllHeaders();
			for(Header header : headers){
				LogUtil.v("DownloadHttpEngine", "reuest header: "+header.getName() +" value: "+header.getValue());
			}
			HttpResponse httpResponse = client.execute(httpGet);
			//获取返回的头文件信息
			headers = httpResponse.getAllHeaders();
			for(Header header : headers){
				LogUtil.v("DownloadHttpEngine", "respone header: "+header.getName() +" value: "+header.getValue());
			}
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			LogUtil.v("DownloadHttpEngine", "status code "+statusCode);
			Header header = httpResponse.getFirstHeader("Content-Length");
			// 206 is the reply to a ranged request; both statuses carry a body that can be read.
			boolean canDownload = (statusCode == 200||statusCode==HttpStatus.SC_PARTIAL_CONTENT );
			
			// Content-Length stays -1 when the header is missing or not all digits, which leaves
			// the caller's size in place.
			long len = -1;
			if(header != null && header.getValue() != null && TextUtils.isDigitsOnly(header.getValue())){
				len = Integer.valueOf(header.getValue());
			}
			// Content-Length counts only the bytes still to come, so the start is added back:
			// start 4000 and length 6000 give a total of 10000. A zero length also keeps the
			// caller's size.
			if(len != -1 && len != 0 && canDownload){
				totalSize = len + downloadStartPos;
			}
			LogUtil.v("DownloadHttpEngine", "total bytes "+totalSize);

			if (canDownload) {
				InputStream inputStream = httpResponse.getEntity().getContent();
				return new DownloadInputStream(new VoiceStreamRecorder.ByteStreamRecorder(mContext, inputStream, "download_stream_data1"), totalSize, bl);
			}
			return null;
		} catch (Exception e) {
			LogUtil.e("DownloadThread", "download err ", e );
		}
		return null;
	}
	
	private DownloadInputStream downloadVoice(String contentID, long downloadStartPos, DownloadInfo downloadInfo){
		return null;
	}
	
	/**
	 * Maps the first row whose id equals the download id onto a DownloadInfo; returns null when
	 * there is no row or when any read throws, for example a missing column. The cursor is closed
	 * in finally on every path.
	 */
	private DownloadInfo getDownloadInfoById(long downloadId) {
		Cursor cursor = null;
		try {
			cursor = ReaderApp.getInstance().getContext().getContentResolver()
					.query(DownloadAPI.CONTENT_URI, null,
							"id=" + downloadId, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					DownloadInfo downloadInfo = new DownloadInfo();
					downloadInfo.contentID = cursor.getString(cursor.getColumnIndexOrThrow("data0"));
					downloadInfo.url = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
					downloadInfo.contentName = cursor.getString(cursor.getColumnIndexOrThrow("data2"));
					downloadInfo.authorName = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
					downloadInfo.contentType = cursor.getString(cursor.getColumnIndexOrThrow("data4"));
					downloadInfo.ticketURL = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
					downloadInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("data7"));
					downloadInfo.size = cursor.getLong(cursor.getColumnIndexOrThrow("file_byte_size"));
					// data11 holds the chapter position that the serialise path sends to the
					// chapter parser.
					downloadInfo.position = (cursor.getInt(cursor.getColumnIndexOrThrow("data11")));
					return downloadInfo;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return null;
	}
}
