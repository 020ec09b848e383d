/*
 * Singleton factory that picks a FormatPlugin subclass from a path's extension. It checks the
 * path, builds the plugin and sets its file name and base name, then runs init before handing it
 * back.
 */
package com.quavivex.bookformats;

import android.text.TextUtils;

import com.quavivex.bookformats.ceb.CEBPlugin;
import com.quavivex.bookformats.online.OnlineReadingPlugin;
import com.quavivex.bookformats.online.OnlineSmilPlugin;
import com.quavivex.bookformats.online.OnlineStreamMagazinePlugin;
import com.quavivex.bookformats.txt.TXTPlugin;
import com.quavivex.bookformats.umd.UMDPlugin;
import com.pelrotra.epubreader.plugin.EPUBPlugin;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * PluginManager 单例通过所提供的路径返回相应类型的文件操作类对象
 * 
 */
public class PluginManager {
	private static PluginManager ourInstance;
	/**
	 * Synchronised so that concurrent first calls still create a single instance.
	 */
	public synchronized static PluginManager instance() {
		if (ourInstance == null) {
			ourInstance = new PluginManager();
		}
		return ourInstance;
	}
	private PluginManager() {
	}

	/**
	 * Matches the already lower-cased suffix exactly; any other suffix returns null, which
	 * getPlugin turns into an exception.
	 */
	private FormatPlugin getFormatPlugin(String suffix) {
		if (suffix.equals("ceb")) {
			return new CEBPlugin();
		} else if (suffix.equals("online")) {
			return new OnlineReadingPlugin();
		} else if (suffix.equals("online_smil")) {
			return new OnlineSmilPlugin();
		} else if (suffix.equals("online_stream_magazine")) {
			return new OnlineStreamMagazinePlugin();
		} else if (suffix.equals("txt")) {
			return new TXTPlugin();
		} else if (suffix.equals("umd")) {
			return new UMDPlugin();
		}	else if (suffix.equals("epub")) {
			return new EPUBPlugin();
		} 
		return null;
	}

	/**
	 * 此方法根据传入的路径来返回电子书操作对象
	 * 
	 * @param path
	 *            文件路径
	 * @see OnlineReadingPlugin
	 * @see UMDPlugin
	 * @see EPUBPlugin
	 * @return 文件对象
	 * @throws NullPointerException路径为空抛出空指针异常
	 */
	public FormatPlugin getPlugin(String path) throws Exception {
		// 当文件路径为空时抛出空指针异常
		if (path == null || path.equals("")) {
			throw new NullPointerException("打开书籍的文件名为空");
		}

		String suffix = "";
		// The suffix is whatever follows the last dot, lower-cased: "/sd/Book.EPUB" gives "epub",
		// while "/sd/book." gives "" and is rejected below.
		int pos = path.lastIndexOf('.');
		if (pos != -1) {
			suffix = path.substring(pos + 1).toLowerCase();
		}
		if (TextUtils.equals(suffix, "")) {
			throw new NullPointerException("打开书籍的文件名不包含后缀名");
		}
		// 根据文件的扩展名创建不同的电子书对象
		FormatPlugin plugin = this.getFormatPlugin(suffix);
		// Only CEB paths are checked for existence, and this happens before the unsupported-suffix
		// check.
		if (suffix.equals("ceb")) {
			File f = new File(path);
			if (!f.exists()) {
				throw new FileNotFoundException("当前书籍已被损坏，请重新下载该书籍！");
			}
		}
		// 判空
		if (plugin == null) {
			throw new NullPointerException("不支持阅读后缀名为" + suffix + "的文件");
		}
		// Sets the file size as well as the name, so setFileName must run before init reads
		// either.
		plugin.setFileName(path);
		// pos is never -1 here, because a path with no dot produced an empty suffix and already
		// threw: "/sd/book.txt" becomes "/sd/book".
		plugin.setFileNameWithoutExtension(path.substring(0, pos));
		try {
			// A NullPointerException from init is passed on unchanged, so the caller gets no
			// plugin when initialisation fails.
			plugin.init();
		} catch (NullPointerException e) {
			throw e;
		}
		return plugin;
	}

	/**
	 * Case-insensitive check on the ".ceb" ending; null or empty paths give false.
	 */
	public static boolean isCEBFormatAtFilePath(String path){
		return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".ceb");
	}
}
