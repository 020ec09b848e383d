/*
 * Callbacks that AudioDownloadManager relays from FileDownloader for each task: byte progress,
 * completion, errors and warnings.
 */
package com.norsavik.android.core.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

public interface DownloadListener {

  void onError(BaseDownloadTask task, Throwable throwable);

  void onCompleted(BaseDownloadTask task);

  void onWarn(BaseDownloadTask task);

  void onDownloadProgress(BaseDownloadTask task, int currentProgress, int totalProgress);
}
