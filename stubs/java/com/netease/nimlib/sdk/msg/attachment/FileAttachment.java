package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;

import java.io.File;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/**
 * A file that a message carries. The sender's copy knows its local path; sending stores the file on the
 * server (url) and a receiver downloads it to getPathForSave().
 */
public class FileAttachment implements MsgAttachment {
    protected String path;
    protected String md5;
    protected String url;
    protected long size;
    protected String displayName;

    public FileAttachment() {
    }

    public FileAttachment(String json) {
        JSONObject o = JSON.parseObject(json);
        path = o.getString("path");
        md5 = o.getString("md5");
        url = o.getString("url");
        size = o.getLongValue("size");
        displayName = o.getString("name");
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    /** Set when the file has been stored on the server. */
    public void setStored(String url, String md5, long size) {
        this.url = url;
        this.md5 = md5;
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public String getDisplayName() {
        if (displayName == null && path != null) {
            return new File(path).getName();
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** Where a download of this file goes: named by its checksum, keeping the display name's suffix. */
    public String getPathForSave() {
        String name = getDisplayName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String key = md5 != null ? md5 : String.valueOf(url == null ? 0 : url.hashCode());
        return new File(new File(NIMClient.storageDir(), "file"), key + (dot < 0 ? "" : name.substring(dot))).getPath();
    }

    @Override
    public String toJson(boolean send) {
        JSONObject o = new JSONObject();
        if (!send && path != null) {
            o.put("path", path);
        }
        o.put("md5", md5);
        o.put("url", url);
        o.put("size", size);
        o.put("name", getDisplayName());
        return o.toJSONString();
    }
}
