package com.quavivex.android.sfreader.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * SD 卡与文件状态
 */
public class FileUtil {
	/** 小于此字节数的书籍文件视为过小 */
	private static final long MIN_BOOK_FILE_SIZE = 10;

	public enum FILE_STATUS {
		NOT_EXSITS, EXISTS_BUT_EMPTY, EXISTS_BUT_SMALL, EXISTS
	}

	public static boolean isSDcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	public static FILE_STATUS getFileStatus(String path) {
		if (!isFileExists(path)) {
			return FILE_STATUS.NOT_EXSITS;
		}
		long length = new File(path).length();
		if (length == 0) {
			return FILE_STATUS.EXISTS_BUT_EMPTY;
		}
		return length < MIN_BOOK_FILE_SIZE ? FILE_STATUS.EXISTS_BUT_SMALL : FILE_STATUS.EXISTS;
	}

	/** 删除文件或整个目录 */
	public static boolean delFiles(String path) {
		return delFiles(new File(path));
	}

	private static boolean delFiles(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delFiles(child);
			}
		}
		return file.delete();
	}

	/** 确保文件所在的目录存在 */
	public static boolean checkPathDir(String filePath) {
		File dir = new File(filePath).getParentFile();
		return dir == null || dir.isDirectory() || dir.mkdirs();
	}

	/** SD 卡剩余空间（字节） */
	public static long getStorageSize() {
		if (!isSDcardExist()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	public static File getExternalStorageDcimDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	}
}
