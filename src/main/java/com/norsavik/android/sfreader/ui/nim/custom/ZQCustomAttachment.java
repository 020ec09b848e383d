/*
 * Holds the book or note card carried by a chat message: book id, type, cover, name, note, display
 * text, chapter and position, all as strings. toJson writes each non-empty field under its wire
 * key and wraps the result with CustomAttachParser.packData under type code 5. The JSONObject
 * constructor reads the same keys back through load. Reading is not a plain copy: load prefixes
 * the note with a fixed label and rebuilds contentMsg from name and note instead of keeping the
 * stored text.
 */
package com.norsavik.android.sfreader.ui.nim.custom;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.norsavik.android.sfreader.nim.session.extension.CustomAttachParser;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class ZQCustomAttachment implements MsgAttachment {
    protected String	bookId;
    protected String	bookType;
    protected String	bookCoverUrl;
    protected String	name;
    protected String	note;
    protected String	contentMsg;
    protected String	chapterID;
    protected String 	position;

    /**
     * Leaves every field null, so toJson on a fresh instance wraps an empty JSON object.
     */
    public ZQCustomAttachment() {}

    public ZQCustomAttachment(JSONObject data) {
        load(data);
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

    public void setChapterId(String chapterID) {
        this.chapterID = chapterID;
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
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public String getContentMsg() {
		return contentMsg;
	}

	public void setContentMsg(String contentMsg) {
		this.contentMsg = contentMsg;
	}
    
    @Override
    public String toJson(boolean b) {
        JSONObject data = new JSONObject();
        // Null or empty fields are left out of the object rather than written as empty strings, so
        // the receiver's getString returns null for them.
        try {
        	if (!TextUtils.isEmpty(bookId)) {
				data.put("book_id", bookId);
			}
        	if (!TextUtils.isEmpty(bookType)) {
				data.put("book_type", bookType);
			}
        	if (!TextUtils.isEmpty(bookCoverUrl)) {
				data.put("book_cover", bookCoverUrl);
			}
        	if (!TextUtils.isEmpty(name)) {
				data.put("name", name);
			}
        	if (!TextUtils.isEmpty(note)) {
				data.put("accessoryMsg", note);
			}
        	if (!TextUtils.isEmpty(contentMsg)) {
				data.put("contentMsg", contentMsg);
			}
        	if (!TextUtils.isEmpty(chapterID)) {
				data.put("note_chapter_id", chapterID);
			}
        	if (!TextUtils.isEmpty(position)) {
				data.put("note_position", position);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CustomAttachParser.packData(5, data);
    }

    /**
     * fastjson's getString returns null for an absent key, so any field may end up null here.
     */
    private void load(JSONObject data) {
    	bookId = data.getString("book_id");
    	bookType = data.getString("book_type");
    	bookCoverUrl = data.getString("book_cover");
    	name = data.getString("name");
    	note = data.getString("accessoryMsg");
		// With a note, the display text quotes an excerpt of contentMsg; without one, it names
		// only the book.
		if (note != null && !note.isEmpty()) {
			note = "我的想法：" + note;
			// A missing contentMsg becomes "" so the length check and the concatenation below
			// never see null.
			String str = data.getString("contentMsg") == null ? "" : data.getString("contentMsg");
			// Caps the excerpt at 20 characters: a 25-character excerpt keeps its first 20, and
			// "..." follows it in the message; 20 characters or fewer are kept whole.
			if (str != null && str.length() > 20) {
				str = str.substring(0, 20);
			}
			contentMsg = "我学习了《" + name + "》，文摘“" + str + "...”，快去看看吧。";
		} else {
			contentMsg = "我学习了《" + name + "》，快去看看吧。";
		}
    	chapterID = data.getString("note_chapter_id");
    	position = data.getString("note_position");
    }
}
