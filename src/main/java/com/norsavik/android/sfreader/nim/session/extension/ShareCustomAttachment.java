/*
 * Carries a shared book or note between chat clients as JSON: id, type, cover, name, note,
 * excerpt, chapter and position. parseData keeps the received note and excerpt in raw fields and
 * rewrites note and contentMsg as display text. packData writes the raw values, so packing a
 * parsed attachment again sends what was received, not the display text. setNote and setContentMsg
 * update both copies, while the other setters change one field. getTagMsg labels the message by
 * its book type string.
 */
package com.norsavik.android.sfreader.nim.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * 分享自定义消息Attachment
 */
public class ShareCustomAttachment extends CustomAttachment {

    protected String bookId;//作品id
    protected String bookType;//作品类型
    protected String bookCoverUrl;//作品封面url
    protected String note;//笔记内容(分享的是笔记时不为空)
    protected String name;//作品名称
    protected String contentMsg;//文摘(分享的是笔记时不为空)
    protected String chapterID;//笔记章节ID(分享的是笔记时不为空)
    protected String position;//笔记位置
    /**
     * Note as received or set, kept apart from note, which parsing prefixes for display; packData
     * sends this one.
     */
    private String rawNote;//收到或设置的原始accessoryMsg
    /**
     * Excerpt as received or set; packData sends this instead of contentMsg, which parsing
     * replaces with a summary sentence.
     */
    private String rawContentMsg;//收到或设置的原始contentMsg

    public ShareCustomAttachment() {
        super(5);
    }


    /**
     * Parses at once, so the display note and summary exist as soon as the object is built.
     */
    public ShareCustomAttachment(JSONObject data) {
        super(5);
        parseData(data);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getChapterId() {
        return chapterID;
    }

    public void setChapterId(String chapterId) {
        this.chapterID = chapterId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * Sets both copies, so a note set locally is shown and sent exactly as given, without the
     * display prefix.
     */
    public void setNote(String note) {
        this.note = note;
        this.rawNote = note;
    }

    public String getContentMsg() {
        return this.contentMsg;
    }

    /**
     * Sets both copies; unlike parseData, this does not build a summary sentence.
     */
    public void setContentMsg(String contentMsg) {
        this.contentMsg = contentMsg;
        this.rawContentMsg = contentMsg;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Absent keys leave the matching fields null.
        this.bookId = data.getString("book_id");
        this.bookType = data.getString("book_type");
        this.bookCoverUrl = data.getString("book_cover");
        this.name = data.getString("name");
        this.note = data.getString("accessoryMsg");
        this.rawNote = this.note;
        this.rawContentMsg = data.getString("contentMsg");
        String info;
        // A non-empty note marks a note share, which gets the excerpt summary; otherwise the plain
        // book-share sentence is used.
        if (this.note != null && !this.note.isEmpty()) {
            // The prefix is added for display only; packing sends the note as received.
            note = "我的想法：" + note;
            // Reads the excerpt again; a missing one becomes "" so the summary can still be built.
            info = data.getString("contentMsg") == null ? "" : data.getString("contentMsg");
            // Keeps at most the first 20 characters: a 35-character excerpt shows 20 characters
            // then "...", and a 12-character one shows all 12 then "...".
            if (info != null && info.length() > 20)
                info = info.substring(0, 20);
            this.contentMsg = "我学习了《" + this.name + "》，文摘“" + info + "...”，快去看看吧。";
        } else {
            this.contentMsg = "我学习了《" + this.name + "》，快去看看吧。";
        }
        this.chapterID = data.getString("note_chapter_id");
        this.position = data.getString("note_position");

    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        try {

            // Unlike the card attachment, null or empty fields are left out of the JSON, so
            // parseData reads them back as null.
            if (!TextUtils.isEmpty(this.bookId)) {
                data.put("book_id", this.bookId);
            }
            if (!TextUtils.isEmpty(this.bookType)) {
                data.put("book_type", this.bookType);
            }
            if (!TextUtils.isEmpty(this.bookCoverUrl)) {
                data.put("book_cover", this.bookCoverUrl);
            }
            if (!TextUtils.isEmpty(this.name)) {
                data.put("name", this.name);
            }
            // Sends the raw note and excerpt, not the prefixed note and summary built by
            // parseData.
            if (!TextUtils.isEmpty(this.rawNote)) {
                data.put("accessoryMsg", this.rawNote);
            }
            if (!TextUtils.isEmpty(this.rawContentMsg)) {
                data.put("contentMsg", this.rawContentMsg);
            }
            if (!TextUtils.isEmpty(this.chapterID)) {
                data.put("note_chapter_id", this.chapterID);
            }
            if (!TextUtils.isEmpty(this.position)) {
                data.put("note_position", this.position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * book_id:作品id
         * book_cover:作品封面url
         * accessoryMsg:我的想法 （分享出来有这个就是想法/没有就是作品分享）
         * name:作品名称
         * contentMsg：我学习了《%@》，文摘“xxx...”，快去看看吧（分享出有（我的想法)跟文摘内容这种样式）
         * contentMsg：我学习了《%@》，快去看看吧  （分享出没有（我的想法)就是这种样式）
         */
        return data;
    }

    @Override
    public String getTagMsg() {
        String tag = "[";
        // A null type gives "[分享]"; types "4" and "6" share one label, and any type not listed
        // gets the default "[分享]".
        if (getBookType() != null)
            switch (getBookType()) {
                case "1":
                    tag += "图书分享";
                    break;
                case "3":
                    tag += "新闻分享";
                    break;
                case "4":
                case "6":
                    tag += "资讯分享";
                    break;
                case "5":
                    tag += "文件分享";
                    break;
                case "7":
                    tag += "视频分享";
                    break;
                default:
                    tag += "分享";
                    break;
            }
        else
            tag += "分享";
        tag += "]";
        return tag;
    }
}
