/*
 * Keeps an in-memory list of font records loaded from FontDB, sorted by order. It updates each
 * record's state and download progress by font name. State changes are written back on a
 * background thread; download ratios stay in memory. A Handler turns download progress and failure
 * messages into record updates and posts a UI event. The chosen font path is cached in a static
 * field backed by SharedPreferences.
 */
package com.pelrotra.sfreader.font;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norsavik.android.reader.ReaderApp;
import com.quavivex.android.sfreader.util.Constants;
import com.pelrotra.sfreader.font.FontDB.FontRecord;
import com.pelrotra.sfreader.utils.UIEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FontManager {
    private final static String TAG = "FontManager";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile FontManager sInstance;

    private List<FontRecord> mList;

    private Handler mHandler;

    private static String sFontPath;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so the first getInstance call
     * must come from a thread that has one. Records saved in state 2 are reset to 0 and persisted.
     */
    private FontManager() {
        mHandler = new MyHandler();
        mList = FontDB.getInstance().queryAllRecords();
        if (mList == null) {
            mList = new ArrayList<FontRecord>();
        }
        Collections.sort(mList, sOrderComparator);
        // state: 0 未下载, 1 已下载, 2 下载中
        for (FontRecord r : mList) {
            if (r.state == 2) {
                updateFontRecord(r.name, 0);
            }
        }
    }

    public static FontManager getInstance() {
        if (sInstance == null) {
            synchronized (FontManager.class) {
                if (sInstance == null) {
                    sInstance = new FontManager();
                }
            }
        }
        return sInstance;
    }

    public void updateFontRecord(String fontName, int newState) {
        if (TextUtils.isEmpty(fontName)) {
            return;
        }
        // Only the first record with that name changes. The database write runs on a new thread,
        // off the caller's thread.
        for (final FontRecord r : mList) {
            if (fontName.equals(r.name)) {
                r.state = newState;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        FontDB.getInstance().updateRecord(r);
                    }
                }).start();
                break;
            }
        }
    }

    public void updateFontDownloadRatio(String fontName, int progress, int totalSize) {
        if (TextUtils.isEmpty(fontName)) {
            return;
        }
        for (final FontRecord r : mList) {
            if (fontName.equals(r.name)) {
                // Float division, so progress 512 of 2048 gives 0.25. A totalSize of 0 gives
                // Infinity, or NaN when progress is also 0.
                r.downloadRatio = 1.0f * progress / totalSize;
                break;
            }
        }
    }

    public static void setPreferedFont(String fontPath) {
        // The cached value is never null after this, while the preference is written with the
        // argument as given.
        sFontPath = fontPath;
        if (sFontPath == null) {
            sFontPath = "";
        }
        SharedPreferences sp = ReaderApp.getInstance().getContext()
                .getSharedPreferences(SP_NAME, 0);
        sp.edit().putString(SP_FONT_PATH, fontPath).apply();
    }

    public static String getPreferedFont() {
        // The preference is read only while the cache is null; after that the cached value is
        // returned, with "" meaning nothing was saved.
        if (sFontPath == null) {
            SharedPreferences sp = ReaderApp.getInstance().getContext()
                    .getSharedPreferences(SP_NAME, 0);
            sFontPath = sp.getString(SP_FONT_PATH, "");
        }
        return sFontPath;
    }

    /**
     * The path comes from the name alone, so name "Kai" gives BOOKS_FONTS + "Kai.ttf". url must be
     * non-empty but is not used in the path.
     */
    public static String getFontPathByUrl(FontRecord r) {
        if (r != null && !TextUtils.isEmpty(r.url) && !TextUtils.isEmpty(r.name)) {
            return Constants.BOOKS_FONTS + r.name + FILE_SUFFIX;
        } else {
            return "";
        }
    }

    public FontRecord findFontRecordByPath(String fontPath) {
        if (TextUtils.isEmpty(fontPath)) {
            return null;
        }
        for (FontRecord r : mList) {
            String path = getFontPathByUrl(r);
            if (fontPath.equals(path)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Always clears the chosen font. The file is deleted and the record reset to state 0 only when
     * external storage is mounted and the fonts directory exists.
     */
    public void onLoadFontError(FontRecord record) {
        if (null == record) {
            return;
        }
        setPreferedFont(null);
        if (isSDCardExists() && new File(Constants.BOOKS_FONTS).exists()) {
            File file = new File(getFontPathByUrl(record));
            if (file.exists()) {
                file.delete();
            }
            updateFontRecord(record.name, 0);
        }
    }


    private static boolean isSDCardExists() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // -------------------自定义内部类--------------------------

    private static final String FILE_SUFFIX = ".ttf";
    private static final String SP_NAME = "PREF_FONT";
    private static final String SP_FONT_PATH = "PREF_FONT_KEY_PATH";

    /**
     * For what 1, arg1 is progress, arg2 is the total and obj is the font name; progress at or
     * past the total sets state 1. what 2 resets the state to 0. Both post
     * EVT_FONT_DOWNLOAD_INFO_CHANGE.
     */
    private static class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int progress = msg.arg1;
                    int totalSize = msg.arg2;
                    String fontName = (String) msg.obj;
                    if (progress >= totalSize) {
                        FontManager.getInstance().updateFontRecord(fontName, 1);
                    } else {
                        FontManager.getInstance()
                                .updateFontDownloadRatio(fontName, progress, totalSize);
                    }
                    EventBus.getDefault().post(new UIEvent("EVT_FONT_DOWNLOAD_INFO_CHANGE", null));
                    break;
                case 2:
                    fontName = (String) msg.obj;
                    FontManager.getInstance().updateFontRecord(fontName, 0);
                    EventBus.getDefault().post(new UIEvent("EVT_FONT_DOWNLOAD_INFO_CHANGE", null));
                    break;
            }
        }
    }

    /**
     * Sorts ascending by order, and equal orders compare as 0.
     */
    private static final Comparator<FontRecord> sOrderComparator = new Comparator<FontRecord>() {
        @Override
        public int compare(FontRecord lhs, FontRecord rhs) {
            return lhs.order > rhs.order ? 1 : (lhs.order < rhs.order ? -1 : 0);
        }
    };

}
