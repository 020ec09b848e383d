/*
 * Wires the app's chat add-ons into the chat UI kit and opens chats with them. init registers a
 * parser for custom message JSON, view holders for card, share and file attachments, and a
 * contact-tap handler that opens the profile screen. Each chat start builds a fresh customization
 * with the card and shelf-book actions, opens a one-to-one or team chat, and after a share also
 * shows the share-success pop-up.
 */
package com.norsavik.android.sfreader.nim.session;

import android.content.Context;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.norsavik.android.sfreader.nim.activity.ZQNimUserProfileActivity;
import com.norsavik.android.sfreader.nim.dialog.NimShareSuccessPOP;
import com.norsavik.android.sfreader.nim.session.action.CardAction;
import com.norsavik.android.sfreader.nim.session.action.CollectionAction;
import com.norsavik.android.sfreader.nim.session.extension.CardCustomAttachment;
import com.norsavik.android.sfreader.nim.session.extension.CustomAttachParser;
import com.norsavik.android.sfreader.nim.session.extension.ShareCustomAttachment;
import com.norsavik.android.sfreader.nim.session.viewholder.MsgViewHolderCard;
import com.norsavik.android.sfreader.nim.session.viewholder.MsgViewHolderFile;
import com.norsavik.android.sfreader.nim.session.viewholder.MsgViewHolderShare;

import java.util.ArrayList;

/**
 * Opens chats, with the app's input panel actions (card, book from the shelf), and registers what the
 * chats need: the attachment parser, the view holders and the contact tap.
 */
public class ZQNimSessionHelper {

    /** Called once by the application after NIMClient.init. */
    public static void init() {
        // Without this parser, received custom messages would not become CardCustomAttachment or
        // ShareCustomAttachment objects, and the view holders below would not match them.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NimUIKit.registerMsgItemViewHolder(CardCustomAttachment.class, MsgViewHolderCard.class);
        NimUIKit.registerMsgItemViewHolder(ShareCustomAttachment.class, MsgViewHolderShare.class);
        // FileAttachment is the SDK's own type; the app's file view holder is registered for it.
        NimUIKit.registerMsgItemViewHolder(FileAttachment.class, MsgViewHolderFile.class);
        // Tapping a contact in a chat opens ZQNimUserProfileActivity for that account.
        NimUIKit.setContactEventListener(ZQNimUserProfileActivity::start);
    }

    /**
     * A new customization is built on each call, so no action list is shared between chats.
     */
    private static SessionCustomization customization() {
        SessionCustomization customization = new SessionCustomization();
        customization.actions = new ArrayList<>();
        customization.actions.add(new CardAction());
        customization.actions.add(new CollectionAction());
        return customization;
    }

    public static void startP2PSession(Context context, String account) {
        // A plain chat start, without the share-success pop-up.
        startP2PSession(context, account, false);
    }

    /** afterShare: the chat is opened by a share, which then offers to go back to where it began. */
    public static void startP2PSession(Context context, String account, boolean afterShare) {
        NimUIKit.startChatting(context, account, SessionTypeEnum.P2P, customization());
        if (afterShare) {
            // Only the constructor is called; the pop-up object is not kept here.
            new NimShareSuccessPOP(context);
        }
    }

    public static void startTeamSession(Context context, String teamId) {
        // Team version of the plain start, also without the pop-up.
        startTeamSession(context, teamId, false);
    }

    public static void startTeamSession(Context context, String teamId, boolean afterShare) {
        NimUIKit.startChatting(context, teamId, SessionTypeEnum.Team, customization());
        if (afterShare) {
            new NimShareSuccessPOP(context);
        }
    }
}
