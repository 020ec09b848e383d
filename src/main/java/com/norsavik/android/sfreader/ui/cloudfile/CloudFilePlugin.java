/*
 * Static helpers that tie the screen to an external office reader app and to the FileDownloader
 * library. Documents are saved in FileUtils.getDownloadDir() under the name docPath builds, so
 * tryOpenDoc finds a copy from an earlier downloadDoc call with the same name. The reader's
 * installer is saved in that directory as wps.apk; tryInstallWps reuses it, and hasInstalledWps
 * deletes it once the reader package is present.
 */
package com.norsavik.android.sfreader.ui.cloudfile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.norsavik.android.core.utils.FileUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudFilePlugin {

    /**
     * Starts the reader's activity by explicit package and class in read mode, passing this app's
     * package and asking for a close broadcast. Request code 1 is the one
     * CloudFileActivity.onActivityResult skips. Returns false when that activity cannot be found.
     */
    public static boolean openFileInWps(Activity activity, File file) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("OpenMode", "ReadMode");
        bundle.putBoolean("SendCloseBroad", true);
        bundle.putString("ThirdPackage", activity.getPackageName());
        bundle.putBoolean("ClearBuffer", true);
        bundle.putBoolean("ClearTrace", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
        intent.setData(Uri.fromFile(file));
        intent.putExtras(bundle);

        try {
            activity.startActivityForResult(intent, 1);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean tryOpenDoc(Activity activity, String name) {
        String path = docPath(name);
        try {
            File file = new File(path);
            if (file.exists()) {
                return openFileInWps(activity, file);
            } else return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Collects every installed package name and looks for the reader's package; flag 0 asks for no
     * extra package details.
     */
    public static boolean hasInstalledWps(Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        if (packageNames.contains("cn.wps.moffice_eng")) {
            FileUtils.deleteFile(FileUtils.getDownloadDir() + File.separator + "wps.apk");
            return true;
        } else {
            return false;
        }
    }

    public static boolean tryInstallWps(Context context) {
        try {
            File wpsFile = new File(FileUtils.getDownloadDir() + File.separator + "wps.apk");
            if (wpsFile.exists()) {//已经下载apk文件，去安装
                installWpsApk(context, wpsFile);
                return true;
            } else return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A system property, when set, replaces the default download address; the task retries once
     * and sends every callback to the given listener.
     */
    public static void downloadWps(FileDownloadListener wpsListener) {
        // A setting points the download at another server, such as a stand-in on this machine.
        BaseDownloadTask task = FileDownloader.getImpl().create(System.getProperty("norsavik.wps.url", "http://203.0.113.10/static/app/WPSmoffice_10.3.1.apk"));
        task.setAutoRetryTimes(1);
        String path = FileUtils.getDownloadDir() + File.separator + "wps.apk";
        task.setPath(path);
        task.setListener(wpsListener);
        task.start();
    }

    public static void downloadDoc(String url, String name, FileDownloadListener listener) {
        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        task.setAutoRetryTimes(1);
        String path = docPath(name);
        task.setPath(path);
        task.setListener(listener);
        task.start();
    }

    private static String docPath(String name) {
        // String.valueOf turns a null name into "null" instead of throwing, and replacing both
        // slash kinds keeps a name like "a/b_3.pdf" inside the download directory as "a_b_3.pdf".
        String fileName = String.valueOf(name).replace('/', '_').replace('\\', '_');
        return FileUtils.getDownloadDir() + File.separator + fileName;
    }

    public static void cancelDownload(FileDownloadListener docDownloadListener) {
        // FileDownloader pauses the tasks bound to this listener, which is how both of the
        // activity's downloads are stopped.
        FileDownloader.getImpl().pause(docDownloadListener);
    }

    public static void installWpsApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Hands the file to the system package installer as a file Uri with the package archive
        // MIME type.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
