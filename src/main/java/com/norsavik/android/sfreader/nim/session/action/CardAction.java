/*
 * Adds a personal-card entry to the chat input panel. A click opens a contact picker, and the user
 * it returns is turned into a card attachment and sent as a custom message in the current session.
 */
package com.norsavik.android.sfreader.nim.session.action;

import android.content.Intent;

import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.session.extension.CardCustomAttachment;
import com.norsavik.android.sfreader.ui.nim.NimSelectContractActivity;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 个人名片自定义消息
 */
public class CardAction extends BaseAction {

    public CardAction() {
        super(R.drawable.nim_message_plus_card_selector, R.string.input_panel_card);
    }

    @Override
    public void onClick() {
        // The 8 passed here must stay the same as the 8 that onActivityResult compares against.
        NimSelectContractActivity.startActivityForResult(getActivity(), makeRequestCode(8));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked; a null intent or a missing "NimUserInfo" extra returns
        // without sending anything.
        if (requestCode == 8 && data != null) {
            NimUserInfo info = (NimUserInfo) data.getSerializableExtra("NimUserInfo");
            if (info == null) {
                return;
            }

            // The picked user's account id, avatar, name and department fill the card in
            // constructor order.
            CardCustomAttachment attachment = new CardCustomAttachment(
                    info.getAccId()
                    ,info.getUserHead()
                    ,info.getUserName()
                    ,info.getDepartmentalName());

            // The message goes to the account and session type of the conversation this action
            // belongs to.
            IMMessage imMessage = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), attachment);
            sendMessage(imMessage);
        }
    }
}
