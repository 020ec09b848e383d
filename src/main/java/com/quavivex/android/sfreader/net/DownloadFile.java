/*
 * Fetches one online-reading resource with a plain GET and stores it at the cache path for the
 * content ID and file name. The body is streamed into "path.temp" and renamed to the final path
 * only after all of it is written, so the final path never holds a partial download. Any failure
 * is logged and reported as false.
 */
package com.quavivex.android.sfreader.net;

import com.norsavik.android.reader.ReaderApp;
import com.quavivex.android.sfreader.util.FileUtil;
import com.quavivex.android.sfreader.util.OnlineReadUtil;
import com.quavivex.android.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载在线阅读用到的文件（图片、章节）到在线阅读缓存
 */
public class DownloadFile {
	private static final String TAG = "DownloadFile";

	/**
	 * 下载 url 到 OnlineReadUtil.getCacheReadFilePath(contentID, fileName)，先写临时文件，完成后改名。
	 */
	public boolean downloadOnlineFile(String url, String contentID, String fileName) {
		String path = OnlineReadUtil.getCacheReadFilePath(contentID, fileName);
		File temp = new File(path + ".temp");
		try {
			// When the parent directory cannot be ensured, nothing is fetched or written.
			if (!FileUtil.checkPathDir(path)) {
				return false;
			}
			HttpResponse response = AbsConnect.getDefaultHttpClient(ReaderApp.getInstance().getContext())
					.execute(HttpConnect.getHttpGet(url));
			// A non-200 status or a reply with no body is a failure; no temp file exists yet at
			// this point.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || response.getEntity() == null) {
				return false;
			}
			InputStream in = response.getEntity().getContent();
			try {
				// The nested finally blocks close the output first and then the input, on success
				// and on failure.
				OutputStream out = new FileOutputStream(temp);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// The rename result is the method's result; when the rename fails, the temp file stays
			// on disk.
			return temp.renameTo(new File(path));
		} catch (Exception e) {
			LogUtil.e(TAG, "downloadOnlineFile " + url, e);
			// Removes a partly written temp file after a failed network call, read or write.
			temp.delete();
			return false;
		}
	}
}
