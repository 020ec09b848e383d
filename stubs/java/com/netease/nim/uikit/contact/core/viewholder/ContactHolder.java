package com.netease.nim.uikit.contact.core.viewholder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.ImageLoaderKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.contact.core.item.ContactItem;
import com.netease.nim.uikit.contact.core.model.ContactDataAdapter;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** A user or team row: avatar and name. */
public class ContactHolder extends AbsContactViewHolder<ContactItem> {
    private ImageView avatar;
    private TextView name;

    @Override
    public View inflate(LayoutInflater inflater) {
        LinearLayout row = new LinearLayout(inflater.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = ScreenUtil.dip2px(10);
        row.setPadding(pad, pad, pad, pad);
        avatar = new ImageView(inflater.getContext());
        row.addView(avatar, new LinearLayout.LayoutParams(ScreenUtil.dip2px(40), ScreenUtil.dip2px(40)));
        name = new TextView(inflater.getContext());
        name.setTextSize(16);
        name.setPadding(pad, 0, 0, 0);
        row.addView(name);
        return row;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        ContactItem.Contact contact = item.getContact();
        name.setText(contact.getDisplayName());
        if (contact.getContactType() == ContactItem.TYPE_TEAM) {
            avatar.setImageResource(R.drawable.norsavik_card_community);
        } else {
            NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(contact.getContactId());
            ImageLoaderKit.loadAvatar(avatar, user == null ? null : user.getAvatar(), R.drawable.nim_avatar_default);
        }
    }
}
