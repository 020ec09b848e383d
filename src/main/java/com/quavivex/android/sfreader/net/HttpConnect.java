/*
 * Sends one RequestData to the server and turns a 200 reply into a ResponseData; any other status
 * or any exception gives null. Each request carries the user-id header from ClientInfoUtil and the
 * cookie held in DataCache, and a Set-Cookie in the reply replaces that cookie, so cookie state is
 * shared by all connections through DataCache. The reply body is read fully into memory and is
 * unzipped first when the reply marks it as gzip. getHttpGet is also used by DownloadFile.
 */
package com.quavivex.android.sfreader.net;

import android.content.Context;
import android.text.TextUtils;

import com.quavivex.android.sfreader.cache.DataCache;
import com.quavivex.android.sfreader.net.data.RequestData;
import com.quavivex.android.sfreader.net.data.ResponseData;
import com.quavivex.android.sfreader.util.ClientInfoUtil;
import com.quavivex.android.util.LogUtil;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.ByteArrayBuffer;

/**
 * 按 RequestData 访问服务器：地址为 服务器地址 + action，GET 时附上 sendData 查询串，POST 时 sendData 为 XML 正文。
 * 结果码取自应答头 "result-code"，没有该头的 200 应答视为成功（"0"）。
 */
public class HttpConnect extends AbsConnect {
	private static final String TAG = "HttpConnect";

	public HttpConnect(Context context) {
		super(context);
	}

	public static HttpGet getHttpGet(String url) {
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("Accept", "*/*");
		return httpGet;
	}

	@Override
	public ResponseData connection(RequestData requestData) {
		try {
			// The action is appended to the base address as it is, with no separator added.
			String url = getServerUrl() + requestData.action;
			HttpRequestBase request;
			// Any other method value, including null, is sent as GET.
			if ("POST".equals(requestData.requestMethod)) {
				HttpPost post = new HttpPost(url);
				// Raw bytes are sent only for a file upload that has uploadData; otherwise
				// sendData is the UTF-8 body, empty when null.
				post.setEntity(requestData.isUpLoadFile && requestData.uploadData != null
						? new ByteArrayEntity(requestData.uploadData)
						: new StringEntity(requestData.sendData == null ? "" : requestData.sendData, "UTF-8"));
				request = post;
			} else {
				// sendData is appended as it is, so it must carry its own leading "?", as
				// DRMSaxParser's "?contentId=..." does.
				request = getHttpGet(requestData.sendData == null ? url : url + requestData.sendData);
			}
			// This only asks for gzip; the body is unzipped below according to the reply's
			// Content-Encoding, whatever this flag is.
			if (requestData.useGzip) {
				request.setHeader("Accept-Encoding", "gzip");
			}
			request.setHeader("user-id", ClientInfoUtil.getUserID());
			// A null or empty cookie means no Cookie header is sent.
			String cookie = DataCache.getInstance().getCookie();
			if (!TextUtils.isEmpty(cookie)) {
				request.setHeader("Cookie", cookie);
			}
			HttpResponse response = getDefaultHttpClient(context).execute(request);
			// Aborting releases the connection before returning null, which callers treat as no
			// reply.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				LogUtil.i(TAG, requestData.action + " status " + response.getStatusLine().getStatusCode());
				request.abort();
				return null;
			}
			// Only the first Set-Cookie header is kept; its whole value, attributes included,
			// replaces the stored cookie.
			Header cookieHeader = response.getFirstHeader("Set-Cookie");
			if (cookieHeader != null) {
				DataCache.getInstance().setCookie(cookieHeader.getValue());
			}
			ResponseData responseData = new ResponseData();
			Header codeHeader = response.getFirstHeader("result-code");
			// A 200 reply without a result-code header counts as success "0".
			responseData.resultCode = codeHeader == null ? "0" : codeHeader.getValue();
			// With no body, resultContent stays null while resultCode is still set.
			if (response.getEntity() != null) {
				InputStream in = response.getEntity().getContent();
				try {
					Header encoding = response.getFirstHeader("Content-Encoding");
					// Compared without regard to case, so "GZIP" also turns on decompression.
					if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
						in = new GZIPInputStream(in);
					}
					ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
					byte[] bytes = new byte[4096];
					int len;
					while ((len = in.read(bytes)) != -1) {
						buffer.append(bytes, 0, len);
					}
					responseData.resultContent = buffer;
				} catch (Exception e) {
					// Aborts on a read failure and rethrows to the outer catch, which logs and
					// returns null; the finally block still closes the stream.
					request.abort();
					throw e;
				} finally {
					in.close();
				}
			}
			return responseData;
		} catch (Exception e) {
			LogUtil.e(TAG, "connection " + requestData.action, e);
			return null;
		}
	}
}
