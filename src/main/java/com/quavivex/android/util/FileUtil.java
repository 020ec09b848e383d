/*
 * Checks whether a path exists and writes a byte array to a file, creating missing parent
 * directories first.
 */
package com.quavivex.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写
 */
public final class FileUtil {
	public static boolean isFileExists(String path) {
		return path != null && new File(path).exists();
	}

	/** 把数据写入文件，上级目录不存在时创建 */
	public static boolean outPutToFile(byte[] data, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		// If the parent is missing and cannot be created, the method fails early; an existing
		// directory is used as is.
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				// A failure on close is ignored, so a write that already succeeded still returns
				// true.
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
