/*
 * In this stub the messages, unread counts and recent chats live in LocalServer in this same
 * process, and the status bar notification is built here. The NetEase SDK it imitates keeps them
 * on its servers.
 */
package com.netease.nimlib.sdk.msg;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.netease.nimlib.LocalServer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStrings;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/**
 * Sends and keeps the signed-in account's messages. Each message has one copy on this client (by uuid), so a
 * download or a status change stays with it.
 */
public class MsgService {
    /** The status bar notification's channel and the extra its entrance activity reads the messages from. */
    private static final String CHANNEL = "nim_message";
    private static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    private final Map<String, IMMessage> copies = new HashMap<>();
    private String copiesAccount;
    private MsgAttachmentParser parser;
    private String chatting;

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    private MsgServiceObserve observers() {
        return NIMClient.getService(MsgServiceObserve.class);
    }

    /** Sends as the signed-in account: 1000 when signed out, 400 when its file can't be read. */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        // Sending runs to completion inside this call: the server store, the status and the
        // observer events are all done before it returns. In the NetEase SDK, sending goes out
        // over the network, and the outcome only arrives later through the returned future's
        // callback.
        LocalServer.Device device = NIMClient.device();
        if (device == null) {
            message.setStatus(MsgStatusEnum.fail);
            NIMClient.fire(observers().statusObservers, message);
            return InvocationFuture.failed(1000);
        }
        message.setFromAccount(device.account);
        keepCopiesOf(device.account);
        try {
            message.setTime(device.send(message).getTime());
            message.setStatus(MsgStatusEnum.success);
        } catch (IllegalStateException e) {
            message.setStatus(MsgStatusEnum.fail);
            NIMClient.fire(observers().statusObservers, message);
            return InvocationFuture.failed(400);
        }
        copies.put(message.getUuid(), message);
        NIMClient.fire(observers().statusObservers, message);
        fireRecents();
        return InvocationFuture.success(null);
    }

    /** Keeps the message for this account alone; notify hands it to the observers as if received. */
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        String me = NIMClient.account();
        if (me == null) {
            return InvocationFuture.failed(1000);
        }
        message.setFromAccount(me);
        keepCopiesOf(me);
        message.setTime(LocalServer.get().saveLocal(me, message).getTime());
        copies.put(message.getUuid(), message);
        if (notify) {
            NIMClient.fire(observers().receiveObservers, Collections.singletonList(message));
            fireRecents();
        }
        return InvocationFuture.success(null);
    }

    /** Copies a file attachment from where the server stored it to its getPathForSave(). */
    public InvocationFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return InvocationFuture.failed(414);
        }
        FileAttachment file = (FileAttachment) message.getAttachment();
        message.setAttachStatus(AttachStatusEnum.transferring);
        NIMClient.fire(observers().statusObservers, message);
        try {
            LocalServer.get().download(file.getUrl(), new File(file.getPathForSave()));
            file.setPath(file.getPathForSave());
            message.setAttachStatus(AttachStatusEnum.transferred);
        } catch (Exception e) {
            message.setAttachStatus(AttachStatusEnum.fail);
        }
        NIMClient.fire(observers().statusObservers, message);
        return message.getAttachStatus() == AttachStatusEnum.transferred
                ? InvocationFuture.<Void>success(null) : InvocationFuture.<Void>failed(404);
    }

    public int getTotalUnreadCount() {
        String me = NIMClient.account();
        return me == null ? 0 : LocalServer.get().unreadTotal(me);
    }

    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> list = new ArrayList<>();
        String me = NIMClient.account();
        if (me != null) {
            for (RecentContact r : LocalServer.get().recents(me)) {
                list.add(new RecentContact(copyOf(r.getLastMessage()), r.getUnreadCount()));
            }
        }
        return list;
    }

    /** The messages of one chat, oldest first. */
    public List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum sessionType) {
        List<IMMessage> list = new ArrayList<>();
        String me = NIMClient.account();
        if (me != null) {
            for (IMMessage m : LocalServer.get().history(me, sessionId, sessionType)) {
                list.add(copyOf(m));
            }
        }
        return list;
    }

    /** The chat on screen (null: none): its messages count as read and get no notification. */
    public void setChattingAccount(String sessionId, SessionTypeEnum sessionType) {
        chatting = sessionId == null ? null : sessionType + "|" + sessionId;
        String me = NIMClient.account();
        if (sessionId != null && me != null) {
            LocalServer.get().clearUnread(me, sessionId, sessionType);
            fireRecents();
        }
    }

    /** A message the server handed this client. */
    public void receive(IMMessage stored) {
        // This stub has no connection of its own, so LocalServer delivers each message by calling
        // this method directly. The NetEase SDK receives over its connection instead.
        String me = NIMClient.account();
        if (me == null) {
            return;
        }
        IMMessage message = copyOf(stored);
        if ((message.getSessionType() + "|" + message.getSessionId()).equals(chatting)) {
            LocalServer.get().clearUnread(me, message.getSessionId(), message.getSessionType());
        } else {
            notifyInStatusBar(message);
        }
        NIMClient.fire(observers().receiveObservers, Collections.singletonList(message));
        fireRecents();
    }

    private void fireRecents() {
        NIMClient.fire(observers().recentObservers, queryRecentContactsBlock());
    }

    /** This client's copy of a stored message; custom attachments go through the registered parser. */
    private IMMessage copyOf(IMMessage stored) {
        keepCopiesOf(NIMClient.account());
        IMMessage copy = copies.get(stored.getUuid());
        if (copy == null) {
            MsgAttachment attachment = null;
            String json = stored.getAttachJson();
            if (json != null && stored.getMsgType() == MsgTypeEnum.file) {
                attachment = new FileAttachment(json);
            } else if (json != null && parser != null) {
                attachment = parser.parse(json);
            }
            copy = stored.viewedBy(NIMClient.account(), attachment);
            copies.put(copy.getUuid(), copy);
        }
        return copy;
    }

    /** Copies belong to one account: another sign-in starts afresh. */
    private void keepCopiesOf(String account) {
        if (account != null && !account.equals(copiesAccount)) {
            copies.clear();
            copiesAccount = account;
        }
    }

    private void notifyInStatusBar(IMMessage message) {
        Context context = NIMClient.getContext();
        SDKOptions options = NIMClient.getOptions();
        StatusBarNotificationConfig config = options.statusBarNotificationConfig;
        if (!NIMClient.isNotifying() || context == null || config == null || config.notificationEntrance == null) {
            return;
        }
        String from = message.getFromAccount();
        String nick = options.userInfoProvider == null ? null : options.userInfoProvider
                .getDisplayNameForMessageNotifier(from, message.getSessionId(), message.getSessionType());
        if (nick == null) {
            NimUserInfo user = LocalServer.get().user(from);
            nick = user != null && user.getName() != null ? user.getName() : from;
        }
        MessageNotifierCustomization custom = options.messageNotifierCustomization;
        NimStrings strings = NIMClient.getStrings();
        String text = custom == null ? null : custom.makeNotifyContent(nick, message);
        String ticker = custom == null ? null : custom.makeTicker(nick, message);
        if (text == null) {
            text = nick + ": " + describe(message, strings);
        }
        int id = config.notificationFolded ? 0x4e494d : (message.getSessionType() + message.getSessionId()).hashCode();
        Intent intent = new Intent(context, config.notificationEntrance)
                .putExtra(EXTRA_NOTIFY_CONTENT, new ArrayList<>(Collections.singletonList(message)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL, strings.status_bar_ticker_text,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(config.showBadge);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId : context.getApplicationInfo().icon)
                .setContentTitle(nick)
                .setContentText(text)
                .setTicker(ticker != null ? ticker : strings.status_bar_ticker_text)
                .setColor(config.notificationColor)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
        if (config.ledARGB != -1) {
            builder.setLights(config.ledARGB, config.ledOnMs, config.ledOffMs);
        }
        Bitmap avatar = options.userInfoProvider == null ? null
                : options.userInfoProvider.getAvatarForMessageNotifier(message.getSessionType(), message.getSessionId());
        if (avatar != null) {
            builder.setLargeIcon(avatar);
        }
        manager.notify(id, builder.build());
    }

    private static String describe(IMMessage message, NimStrings strings) {
        switch (message.getMsgType()) {
            case text:
                return message.getContent();
            case file:
                return strings.status_bar_file_message;
            case tip:
                return strings.status_bar_notification_message;
            default:
                return strings.status_bar_custom_message;
        }
    }
}
