/*
 * Deletes what is kept for one book: its bookmarks, its per-book preferences and, if asked and the
 * path exists, its files on disk.
 */
package com.pelrotra.epubreader.util;

import android.content.Context;

import com.quavivex.android.sfreader.util.FileUtil;
import com.pelrotra.epub.reader.Configuration;
import com.pelrotra.epub.reader.bookmark.BookmarkDatabaseHelper;

public class EpubRecordHelper {
    /**
     * 删除指定book的记录
     */
    public static boolean deleteEpubRecord(Context context, String book, boolean removeCache) {
        try {
            BookmarkDatabaseHelper.createInstance(context).deleteBookmark(book);
            boolean deleteConfigRet = Configuration.createInstance(context).
                    deletePrefsForBook(book);

            boolean delCacheRet = true;
            // A skipped file deletion counts as success. Any exception returns false.
            if (removeCache && FileUtil.isFileExists(book)) {
                delCacheRet = FileUtil.delFiles(book);
            }

            return delCacheRet && deleteConfigRet;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
