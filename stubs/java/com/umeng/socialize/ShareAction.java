package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: part of a small working replacement of the share SDK (com.umeng.socialize), which the
 * registry doesn't serve. open() shows the share board (the display list, then the extra buttons)
 * and reports the pick to the board listener, or shares to the picked platform when there is none.
 * share() reports to the UMShareListener: onStart, then onResult, or onError when the platform has
 * no keys (PlatformConfig). The share targets themselves (other apps) aren't here.
 */
public class ShareAction {

    private final Activity activity;
    private final List<SnsPlatform> board = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private UMShareListener callback;
    private SHARE_MEDIA platform;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        for (SHARE_MEDIA media : list) {
            board.add(new SnsPlatform(media.getShowWord(), media.name(), media));
        }
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        board.add(new SnsPlatform(showWord, keyword, null));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        String[] words = new String[board.size()];
        for (int i = 0; i < words.length; i++) {
            words[i] = board.get(i).mShowWord;
        }
        new AlertDialog.Builder(activity)
                .setTitle(web != null ? web.getTitle() : null)
                .setItems(words, (dialog, which) -> pick(board.get(which)))
                .setNegativeButton(config.getCancelButtonText(), null)
                .show();
    }

    private void pick(SnsPlatform sns) {
        if (Config.DEBUG) Log.d("ShareAction", "picked " + sns.mKeyword);
        if (boardListener != null) {
            boardListener.onclick(sns, sns.mPlatform);
        } else if (sns.mPlatform != null) {
            setPlatform(sns.mPlatform).share();
        }
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(target);
            if (target == null || !PlatformConfig.KEYS.containsKey(target.getKeySet())) {
                listener.onError(target, new IllegalStateException("no app keys for " + target));
            } else {
                if (Config.DEBUG) Log.d("ShareAction", "shared " + (web != null ? web.getUrl() : "") + " to " + target);
                listener.onResult(target);
            }
        });
    }
}
