package com.netease.nimlib.sdk;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
/** Texts of the status bar notification. */
public class NimStrings {
    public String status_bar_multi_messages_incoming = "%d条新消息";
    public String status_bar_image_message = "[图片]";
    public String status_bar_audio_message = "[语音]";
    public String status_bar_custom_message = "[自定义消息]";
    public String status_bar_file_message = "[文件]";
    public String status_bar_location_message = "[位置]";
    public String status_bar_notification_message = "[通知]";
    public String status_bar_ticker_text = "有新消息";
    public String status_bar_unsupported_message = "[不支持的消息]";
    public String status_bar_video_message = "[视频]";
    public String status_bar_hidden_message_content = "你收到一条新消息";
}
