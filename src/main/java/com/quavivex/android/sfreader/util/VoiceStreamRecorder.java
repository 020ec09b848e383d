package com.quavivex.android.sfreader.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据流记录：读取网络流的同时把读到的数据记录到缓存目录下的同名文件
 */
public class VoiceStreamRecorder {

	public static class ByteStreamRecorder extends FilterInputStream {
		private OutputStream record;

		public ByteStreamRecorder(Context context, InputStream in, String name) {
			super(in);
			try {
				record = new FileOutputStream(new File(context.getCacheDir(), name));
			} catch (IOException e) {
				record = null;
			}
		}

		@Override
		public int read() throws IOException {
			int b = super.read();
			if (b != -1 && record != null) {
				record.write(b);
			}
			return b;
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			int n = super.read(buffer, offset, count);
			if (n > 0 && record != null) {
				record.write(buffer, offset, n);
			}
			return n;
		}

		@Override
		public void close() throws IOException {
			if (record != null) {
				record.close();
				record = null;
			}
			super.close();
		}
	}
}
