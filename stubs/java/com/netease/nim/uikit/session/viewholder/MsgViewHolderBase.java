package com.netease.nim.uikit.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.ImageLoaderKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/**
 * A row of the chat: the sender's avatar (left for others, right for this user; none for tips), the sender's
 * name in team chats, and a bubble whose content the subclass inflates and binds. A tap on it is onItemClick().
 */
public abstract class MsgViewHolderBase {
    protected View view;
    protected IMMessage message;
    protected Context context;
    private MsgAdapter adapter;
    private ImageView avatarLeft;
    private ImageView avatarRight;
    private ImageView sending;
    private ImageView arrow;
    private TextView name;
    private LinearLayout body;
    private FrameLayout content;

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected void onItemClick() {
    }

    protected int leftBackground() {
        return R.drawable.nim_message_item_left_white_selector;
    }

    protected int rightBackground() {
        return R.drawable.nim_message_item_right_white_selector;
    }

    protected void setSendArrows(ImageView vSending, ImageView vArrows) {
        vSending.setVisibility(message.getStatus() == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
        vArrows.setVisibility(View.GONE);
    }

    public MsgAdapter getAdapter() {
        return adapter;
    }

    View create(MsgAdapter adapter, ViewGroup parent) {
        this.adapter = adapter;
        context = parent.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.nim_message_item, parent, false);
        avatarLeft = view.findViewById(R.id.nim_message_item_avatar_left);
        avatarRight = view.findViewById(R.id.nim_message_item_avatar_right);
        sending = view.findViewById(R.id.nim_message_item_sending);
        arrow = view.findViewById(R.id.nim_message_item_arrow);
        name = view.findViewById(R.id.nim_message_item_name);
        body = view.findViewById(R.id.nim_message_item_body);
        content = view.findViewById(R.id.nim_message_item_content);
        LayoutInflater.from(context).inflate(getContentResId(), content, true);
        inflateContentView();
        content.setOnClickListener(v -> onItemClick());
        return view;
    }

    void bind(IMMessage message) {
        this.message = message;
        boolean tip = message.getMsgType() == MsgTypeEnum.tip;
        boolean out = message.getDirect() == MsgDirectionEnum.Out;
        body.setGravity(tip ? Gravity.CENTER_HORIZONTAL : out ? Gravity.END : Gravity.START);
        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(message.getFromAccount());
        String avatar = user == null ? null : user.getAvatar();
        avatarLeft.setVisibility(!tip && !out ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(!tip && out ? View.VISIBLE : View.GONE);
        ImageLoaderKit.loadAvatar(out ? avatarRight : avatarLeft, avatar, R.drawable.nim_avatar_default);
        boolean named = !tip && !out && message.getSessionType() == SessionTypeEnum.Team;
        name.setVisibility(named ? View.VISIBLE : View.GONE);
        name.setText(named ? UserInfoHelper.getUserDisplayName(message.getFromAccount()) : null);
        int background = tip ? 0 : out ? rightBackground() : leftBackground();
        if (background == 0) {
            content.setBackground(null);
        } else {
            content.setBackgroundResource(background);
        }
        setSendArrows(sending, arrow);
        bindContentView();
    }
}
