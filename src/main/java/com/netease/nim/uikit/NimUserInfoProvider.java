/*
 * Supplies the IM SDK with user records and with notification avatars and names, read from
 * NimUserInfoCache and TeamDataCache. getUserInfo returns only what is cached. On a miss it starts
 * a remote fetch with no callback and still returns null, so a later call can find the record.
 * Avatar and name lookups branch on session type: teams get a fixed drawable and the team nick,
 * P2P sessions use the user cache, and other types get a default face drawable and a null name.
 */
package com.netease.nim.uikit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * 个人信息提供者实现
 * <p/>
 */
public class NimUserInfoProvider implements UserInfoProvider {
    /**
     * Used only to load drawable resources for notification avatars.
     */
    private Context context;

    public NimUserInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public UserInfo getUserInfo(String account) {
        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);

        if (user == null) {
            // The fetch is not waited for, so this call returns null and only later calls can see
            // the fetched record.
            NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
        }

        return user;
    }

    @Override
    public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String account) {
        /**
         * 注意：这里最好从缓存里拿，如果读取本地头像可能导致UI进程阻塞，导致通知栏提醒延时弹出。
         */
        Bitmap bmp = null;
        // Every team session gets the same community drawable, whatever the team or account.
        if (sessionType == SessionTypeEnum.Team) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.norsavik_card_community);
            // A Bitmap can only be taken from a BitmapDrawable; any other drawable type gives
            // null.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            } else {
                return null;
            }
        } else if (sessionType == SessionTypeEnum.P2P) {
            // Going through getUserInfo means a cache miss also starts a remote fetch. The avatar
            // comes only from the image cache, so it stays null until that image has been loaded.
            UserInfo user = getUserInfo(account);
            if (user != null) {
                bmp = ImageLoaderKit.getNotificationBitmapFromCache(user);
            }
            return bmp;
        }
        // Reached for any session type other than Team or P2P.
        Drawable drawable = context.getResources().getDrawable(R.drawable.face48dp);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            return null;
        }
    }

    @Override
    public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
        String nick = null;
        if (sessionType == SessionTypeEnum.P2P) {
            nick = NimUserInfoCache.getInstance().getAlias(account);
        } else if (sessionType == SessionTypeEnum.Team) {
            nick = TeamDataCache.getInstance().getTeamNick(sessionId, account);
            if (TextUtils.isEmpty(nick)) {
                nick = NimUserInfoCache.getInstance().getAlias(account);
            }
        }
        // 返回null，交给sdk处理。如果对方有设置nick，sdk会显示nick
        if (TextUtils.isEmpty(nick)) {
            return null;
        }

        return nick;
    }
}
