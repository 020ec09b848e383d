/*
 * Shared constants and static settings for the download component: content URIs under one provider
 * authority, broadcast action names built from this class's package name, and mutable static
 * settings that other code reads.
 */
package com.quavivex.android.download;

import android.net.Uri;

public class DownloadAPI{

	static String CONTENT_URI_AUTHORITIES= "com.norsavik.android.sfreader.DownloadProvider";
	public static Uri CONTENT_URI= Uri.parse("content://"+CONTENT_URI_AUTHORITIES +"/download");
	/**
	 * Same "/downloadRoot" path as CONTENT_URI_ROOT, so the two URIs are equal.
	 */
	public static Uri CONTENT_URI_NOT_NOTICE= Uri.parse("content://"+CONTENT_URI_AUTHORITIES +"/downloadRoot");
	static Uri CONTENT_URI_ROOT= Uri.parse("content://"+CONTENT_URI_AUTHORITIES +"/downloadRoot");

	
	/**
	 * Read from the class at runtime, so for example the progress action becomes
	 * "com.quavivex.android.download.action.downloadProgressChange".
	 */
	private static final String PACKAGENAME=DownloadAPI.class.getPackage().getName();
	public static final String ACTION_ON_DOWNLOAD_PROGRESS_CHANGE=PACKAGENAME+".action.downloadProgressChange";
	public static final String ACTION_ON_DOWNLOAD_ADJUSTED_PROGRESS_CHANGE=PACKAGENAME+".action.downloadAdjustedProgressChange";
	public static final String ACTION_ON_DOWNLOAD_ADJUSTED_STATE_CHANGE=PACKAGENAME+".action.downloadAdjustedStateChange";
	public static final String ACTION_ON_DOWNLOAD_STATE_CHANGE=PACKAGENAME+".action.downloadStateChange";
	public static final String ACTION_ON_DOWNLOAD_TASK_CHANGE=PACKAGENAME+".action.downloadTaskChange";
	/**单个任务删除*/
	public static final String ACTION_ON_DOWNLOAD_DELETE=PACKAGENAME+".action.downloadDelete";
	/**通知开始下载*/
	public static final String ACTION_START_DOWNLOAD=PACKAGENAME+".action.startDownload";
	public static final String ACTION_STOP_DOWNLOAD=PACKAGENAME+".action.stopDownload";

	public interface DBUpdateRunnable {

}

	/**
	 * Plain public static fields, so a change made anywhere in the process is seen by every reader
	 * of these values.
	 */
	public static class Setting {
		//最大线程数量
		public static int mMaxThreadSize = 3;
		//最大等待线程数量
		public static int mMaxWaitThreadSize = 1;
		public static int mReconnectSize = 1;
		public static Class mHttpHandler;
		public static IDownloadNotification mDownloadNotification;
		public static DBUpdateRunnable mDBUpdateRunnable;
	}

	

}
