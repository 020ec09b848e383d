package com.quavivex.android.sfreader.notification;

import com.quavivex.android.download.IDownloadNotification;

/**
 * 应用的下载通知（见 DownloadPresenter 对下载模块的设置）
 */
public class DownloadNotification implements IDownloadNotification {
}
