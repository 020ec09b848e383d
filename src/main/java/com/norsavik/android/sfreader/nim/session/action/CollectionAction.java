/*
 * Adds a collection-share entry to the chat input panel. A click opens a book picker, and the
 * ShareCustomAttachment returned under "book_attachment" is sent unchanged as a custom message in
 * the current session.
 */
package com.norsavik.android.sfreader.nim.session.action;

import android.content.Intent;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.session.extension.ShareCustomAttachment;
import com.norsavik.android.sfreader.ui.nim.NimSelectBookActivity;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 藏书馆自定义消息
 */
public class CollectionAction extends BaseAction {

    public CollectionAction() {
        super(R.drawable.nim_message_plus_collection_selector, R.string.input_panel_collection);
    }

    @Override
    public void onClick() {
        // The 9 passed here must stay the same as the 9 that onActivityResult compares against.
        NimSelectBookActivity.startActivityForResult(getActivity(), makeRequestCode(9));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored; without an intent or the extra, nothing is sent.
        if (requestCode == 9 && data != null) {
            ShareCustomAttachment shareAttachment = (ShareCustomAttachment) data.getSerializableExtra("book_attachment");
            if (shareAttachment == null) {
                return;
            }

            IMMessage imMessage = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), shareAttachment);
            sendMessage(imMessage);
        }
    }
}
