package com.netease.nim.uikit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
public class ImageLoaderKit {
    public static void loadAvatar(ImageView view, String url, int placeholder) {
        loadImg(view, url, placeholder);
    }

    /** The image at url, or the placeholder while it loads or when there is none. */
    public static void loadImg(ImageView view, String url, int placeholder) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(placeholder);
        } else {
            Glide.with(view.getContext().getApplicationContext()).load(url).placeholder(placeholder).into(view);
        }
    }

    /** The user's avatar if it can be had without waiting (a file on this machine), else null. */
    public static Bitmap getNotificationBitmapFromCache(UserInfo user) {
        String avatar = user == null ? null : user.getAvatar();
        return avatar != null && avatar.startsWith("file://") ? BitmapFactory.decodeFile(avatar.substring(7)) : null;
    }
}
