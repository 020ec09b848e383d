package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;
import java.util.UUID;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/**
 * A chat message. The server keeps a copy whose attachment is its JSON (attachJson); each account gets its
 * own view of that copy, with the session seen from its side and the attachment parsed again.
 */
public class IMMessage implements java.io.Serializable {
    private String uuid = UUID.randomUUID().toString();
    private String sessionId;
    private SessionTypeEnum sessionType;
    private MsgTypeEnum msgType;
    private String fromAccount;
    private String content;
    private MsgAttachment attachment;
    private String attachJson;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private MsgDirectionEnum direct = MsgDirectionEnum.Out;
    private long time;
    private Map<String, Object> remoteExtension;
    private CustomMessageConfig config;
    /** Set on the server copy of a message that only one account keeps (saved locally). */
    private String owner;

    public IMMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                     MsgAttachment attachment) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
    }

    /** A new message with the same content for another session. */
    public IMMessage forwardTo(String sessionId, SessionTypeEnum sessionType) {
        IMMessage m = new IMMessage(sessionId, sessionType, msgType, content, attachment);
        m.remoteExtension = remoteExtension;
        return m;
    }

    /** The server's copy of a message that from sends now (owner: kept for that account only). */
    public IMMessage stored(String from, String owner) {
        IMMessage m = forwardTo(sessionId, sessionType);
        m.uuid = uuid;
        m.fromAccount = from;
        m.owner = owner;
        m.config = config;
        m.time = System.currentTimeMillis();
        m.status = MsgStatusEnum.success;
        m.attachment = null;
        m.attachJson = attachment == null ? null : attachment.toJson(true);
        return m;
    }

    /** What viewer sees of this server copy: the session from its side and the given attachment. */
    public IMMessage viewedBy(String viewer, MsgAttachment parsed) {
        IMMessage m = stored(fromAccount, owner);
        m.time = time;
        m.attachJson = attachJson;
        m.attachment = parsed;
        boolean out = viewer.equals(fromAccount);
        m.direct = out ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        if (sessionType == SessionTypeEnum.P2P && !out) {
            m.sessionId = fromAccount;
        }
        return m;
    }

    public boolean countsUnread() {
        return config == null || config.enableUnreadCount;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getContent() {
        return content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public String getAttachJson() {
        return attachJson;
    }

    public String getOwner() {
        return owner;
    }

    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }
}
