/*
 * Downloads an APK from the URL in the starting Intent to the given file path, and shows progress
 * and then completion in a notification on the apk_update channel. When the download finishes, the
 * file is handed to FileUtils.openApk. onCreate sets up the notification manager and, on Android
 * 8.0 and later, the channel that both notify methods post to. onStartCommand deletes any old file
 * at the target path and starts a FileDownloader task, whose listener calls NotifyBar and then
 * NotifyCompleteBar. Both notifications use id 1011, so the completion notice replaces the
 * progress bar.
 */
package com.norsavik.android.sfreader.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.norsavik.android.core.utils.FileUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.netease.nimlib.R;

import java.io.File;

/**
 * 安装包下载更新服务类
 */
public class UpdateApkService extends Service {

    /**
     * Set in onCreate. Both notify methods fetch it again if it is null.
     */
    private NotificationManager notifyManager;

    /**
     * 创建服务
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and both builders post to apk_update, so
        // the channel must be created before any notify call. Low importance makes updates arrive
        // without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyManager.createNotificationChannel(new NotificationChannel("apk_update",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // The system may restart the service with a null intent. In that case there is no URL
            // or path, so nothing is downloaded.
            return START_NOT_STICKY;
        }

        String url = intent.getStringExtra("download_url");

        String filePath = intent.getStringExtra("file_path");

        // Removes any file already at the target path, so an earlier download is not left in
        // place.
        if (FileUtils.existFile(filePath)) {

            FileUtils.deleteFile(filePath);
        }

        final FileDownloadSampleListener listener = new FileDownloadSampleListener() {


            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
            }


            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                NotifyCompleteBar();
                // Installs from the task's own path, which is the filePath set on the task below.
                String filePath = task.getPath();
                File file = new File(filePath);
                FileUtils.openApk(UpdateApkService.this, file);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // Called no more than about every 500 ms because of the interval set below, which
                // limits how often the notification is rebuilt.
                NotifyBar(soFarBytes, totalBytes);
            }
        };

        final BaseDownloadTask task = FileDownloader.getImpl().create(url);
        // A failed download is retried automatically up to two more times before the task fails.
        task.setAutoRetryTimes(2);
        task.setListener(listener);
        task.setCallbackProgressMinInterval(500);
        task.setPath(filePath);
        task.start();

        // Returns the default from the base Service, which is START_STICKY, so a restart can
        // deliver the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 进度条通知
     *
     * @param progress 已下载字节数
     * @param max 总字节数
     */
    public void NotifyBar(int progress, int max) {
        if (notifyManager == null) {
            notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "apk_update");
        builder.setSmallIcon(com.norsavik.android.sfreader.R.drawable.new_ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(com.norsavik.android.sfreader.R.string.downloading));
        // Because indeterminate is false, the bar shows bytes done out of total. For example,
        // 2,500,000 of 10,000,000 bytes fills a quarter.
        builder.setProgress(max, progress, false);
        // Uses a fixed id, so each progress update replaces the previous notification instead of
        // adding a new one.
        notifyManager.notify(1011, builder.build());
    }

    /**
     * 显示下载完成通知
     */
    public void NotifyCompleteBar() {
        if (notifyManager == null) {
            notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent intent = new Intent();
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 1011 before this
        // one is created.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1011, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "apk_update");
        builder.setSmallIcon(com.norsavik.android.sfreader.R.drawable.new_ic_launcher)
                .setCategory(Notification.CATEGORY_TRANSPORT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(com.norsavik.android.sfreader.R.string.download_success))
                .setDeleteIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setProgress(100, 100, false)
                .setPriority(Notification.PRIORITY_MAX);
        notifyManager.notify(1011, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound. Returning null refuses any bind request.
        return null;
    }
}
