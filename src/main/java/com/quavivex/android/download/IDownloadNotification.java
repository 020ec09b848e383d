package com.quavivex.android.download;

/**
 * 下载模块的通知栏显示，由应用在 DownloadAPI.Setting 中设置
 */
public interface IDownloadNotification {
}
