package com.netease.nim.uikit.session.viewholder;

import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** A text message, a tip (its "content" extension, or text), or a message the app registered no holder for. */
public class MsgViewHolderText extends MsgViewHolderBase {
    private TextView text;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        text = view.findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    protected void bindContentView() {
        if (message.getMsgType() == MsgTypeEnum.text) {
            text.setText(message.getContent());
        } else if (message.getMsgType() == MsgTypeEnum.tip) {
            Object tip = message.getRemoteExtension() == null ? null : message.getRemoteExtension().get("content");
            text.setText(tip != null ? tip.toString() : message.getContent());
        } else {
            text.setText(NIMClient.getStrings().status_bar_unsupported_message);
        }
    }
}
