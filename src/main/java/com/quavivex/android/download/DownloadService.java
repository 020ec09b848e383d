package com.quavivex.android.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载模块的服务；收到 DownloadAPI.ACTION_STOP_DOWNLOAD 时停止
 */
public class DownloadService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && DownloadAPI.ACTION_STOP_DOWNLOAD.equals(intent.getAction())) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
