/*
 * Resolves the app's named folders under one root, creating each on demand, and provides file,
 * folder and size helpers. The root is the app's external files dir, or internal files when that
 * is unavailable, so every path needs CoreApplication to have started. saveWebImage runs Glide's
 * download, a file copy and a media scan in the background and reports by toast. openApk chooses a
 * FileProvider or a file Uri depending on API level.
 */
package com.norsavik.android.core.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.CoreApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import io.reactivex.Observable;

/**
 * 文件工具类：应用目录（书籍、下载、缓存、云信、安装包），以及文件和大小的处理
 */
public class FileUtils {

    /**
     * 应用文件根目录：外部存储的应用目录，不可用时为内部目录
     */
    private static File getRootDir() {
        Context context = CoreApplication.getInstance().getApplicationContext();
        // getExternalFilesDir returns null when shared storage is not available.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private static String getDir(String name) {
        File dir = new File(getRootDir(), name);
        if (!dir.exists()) {
            // The path is returned whether or not mkdirs succeeded. A write into a folder that
            // could not be created fails at the write.
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static String getBookDir() {
        return getDir("book");
    }

    public static String getDownloadDir() {
        return getDir("download");
    }

    /**
     * 缓存目录，以分隔符结尾
     */
    public static String getCacheDir() {
        // The trailing separator lets callers append a file name directly, as byte2File does with
        // dirPath.
        return getDir("cache") + File.separator;
    }

    /**
     * 应用缓存目录（设置中可清除）：图片缓存所在的内部缓存目录
     */
    public static String getMountedCacheDir() {
        // Unlike the other folders, this is the internal cache dir, not under the root, and it is
        // not created here.
        return CoreApplication.getInstance().getApplicationContext().getCacheDir().getPath();
    }

    public static String getNimDir() {
        return getDir("nim");
    }

    /**
     * 新版本安装包路径
     */
    public static String getApkPath(String versionCode) {
        // The versionCode goes into the file name, so each version gets its own file.
        return getDir("apk") + File.separator + "sfreader_" + versionCode + ".apk";
    }

    public static boolean existFile(String path) {
        // A null or empty path is false without touching the disk.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        // Also false when the file is absent or delete fails; a non-empty directory does not
        // delete.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * 删除文件夹下的文件
     *
     * @param deleteThisPath 是否同时删除该文件夹本身
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                // Children are always removed with their folders. deleteThisPath only decides
                // whether the top folder itself stays.
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        // A plain file passed at the top level is deleted even when deleteThisPath is false.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    public static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        // A file returns its own length. A missing path or unreadable folder returns 0.
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File child : files) {
            // Sums files at every depth. Example: a folder with a 10-byte file and a subfolder
            // holding a 5-byte file gives 15.
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    public static File byte2File(byte[] bytes, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is appended directly, so dirPath must end with a separator, as getCacheDir's
        // value does.
        File file = new File(dirPath + fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            ZQLogger.e(e.toString());
        }
        return file;
    }

    /**
     * 通知媒体库扫描新文件
     */
    public static void mp3Scanner(String path) {
        // Scans any path, not only mp3 files. saveWebImage uses it so a saved image is added to
        // the media store.
        MediaScannerConnection.scanFile(CoreApplication.getInstance().getApplicationContext(),
                new String[]{path}, null, null);
    }

    /**
     * 格式化文件大小，如 1.50MB
     */
    public static String FormatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // Thresholds are powers of 1024. Example: 1572864 bytes is 1572864 / 1048576 = 1.5 and
        // prints as 1.50MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }

    /**
     * 章节大小，如 3.2M
     */
    public static String getFileSize(long size) {
        // Always megabytes with one decimal: 524288 bytes gives 0.5M.
        return new DecimalFormat("#0.0").format(size / 1048576.0) + "M";
    }

    /**
     * 应用目录所在存储的可用空间，字节
     */
    public static long getUsableSpace() {
        // StatFs.getAvailableBytes needs API 18 or later.
        return new StatFs(getRootDir().getPath()).getAvailableBytes();
    }

    /**
     * 安装apk
     */
    public static void openApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android 7 a file Uri handed to another app throws FileUriExposedException. A
        // FileProvider content Uri with read permission is used instead, and its authority, the
        // package name plus .fileprovider, must match a declared provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 保存网页图片到图片目录
     */
    public static void saveWebImage(final Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Uses the application context so the background work holds no Activity.
        final Context appContext = context.getApplicationContext();
        // Any exception in the callable, including from Glide or the copy, ends in the failure
        // toast rather than being thrown.
        Observable.fromCallable(() -> {
            // get() blocks until Glide has the full-size file cached, so this code must not run on
            // the main thread.
            File source = Glide.with(appContext).load(url).downloadOnly(
                    com.bumptech.glide.request.target.Target.SIZE_ORIGINAL,
                    com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).get();
            String segment = Uri.parse(url).getLastPathSegment();
            // getName() strips any path parts. A name without a dot is replaced by the current
            // milliseconds plus .jpg.
            String name = segment == null ? null : new File(segment).getName();
            // An existing file with the same name in the image folder is overwritten.
            File target = new File(getDir("image"), TextUtils.isEmpty(name) || !name.contains(".")
                    ? System.currentTimeMillis() + ".jpg" : name);
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                // The loop ends when read returns -1 at the end of the stream.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            mp3Scanner(target.getPath());
            return target.getPath();
        }).compose(RxUtils.io_main()).subscribe(
                path -> Toast.makeText(appContext, "图片已保存至" + path, Toast.LENGTH_SHORT).show(),
                throwable -> Toast.makeText(appContext, "图片保存失败", Toast.LENGTH_SHORT).show());
    }
}
