/*
 * Downloads the DRM ticket for a book and saves it as a file named drm in the book directory from
 * FileUtils. The request goes through RetrofitHelper's API; the response body is streamed to disk
 * on an io thread, and the outcome is only logged on the main thread.
 */
package com.norsavik.android.core.download;

import android.util.Log;

import com.norsavik.android.core.model.http.BaseRetrofitHelper;
import com.norsavik.android.core.model.http.HttpUtils;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.utils.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Response;

public class DownloadHelper extends BaseRetrofitHelper {
  private int maxRetryCount = 3;
  private DownloadApi downloadApi;
  private String defaultSavePath;

  public DownloadHelper() {
    super.init();
    downloadApi = getApiService(HttpUtils.norsavik_url, DownloadApi.class);
    // The save directory is resolved once here and reused by every download.
    defaultSavePath = FileUtils.getBookDir();
  }

  public void download(long bookId) {
    RetrofitHelper.getInstance().getZqswApis()
      .getDrmTicket(bookId)
      .map(new Function<Response<ResponseBody>, File>() {
        @Override
        public File apply(Response<ResponseBody> responseBodyResponse) throws Exception {
          // Every ticket goes to the same file, so each download overwrites the previous one.
          File destinationFile = new File(defaultSavePath + File.separator + "drm");
          ResponseBody responseBody = responseBodyResponse.body();
          // A missing body becomes an error for the error consumer instead of an empty file.
          if (null == responseBody) {
            throw new RuntimeException("Response body is NULL");
          }
          responseBody.contentLength();
          BufferedSource bufferedSource = responseBody.source();
          try {
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(destinationFile));
            try {
              Buffer buffer = bufferedSink.buffer();
              // Reads up to 8192 bytes at a time straight into the sink's buffer; emit writes out
              // completed segments and close writes the rest.
              while (bufferedSource.read(buffer, 8192) != -1) {
                bufferedSink.emit();
              }
            } finally {
              // The nested finally blocks close the sink and then the source even when a write
              // fails.
              bufferedSink.close();
            }
          } finally {
            bufferedSource.close();
          }
          return destinationFile;
        }

      }).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Consumer<File>() {
        @Override
        public void accept(File file) throws Exception {
          Log.e("download", file.getAbsolutePath());

        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          Log.e("download", String.valueOf(throwable.getMessage()), throwable);
        }
      });
  }
}
