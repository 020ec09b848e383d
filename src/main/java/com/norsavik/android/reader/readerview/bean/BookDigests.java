/*
 * Holds one BookDigests record for a span of chapter text. The span is a start position plus a
 * character count, alongside the content, a message, two colours, and book and chapter data. A
 * Rect field, tipArea, is carried only in memory and across parcels. Server records enter through
 * parse(BookMarkBean), which takes ids, time and text from bean fields and the remaining seven
 * fields from the bean's JSON value via parseJson; toJson writes that same seven-field JSON back.
 * Instances pass between Android components as Parcelables, so writeToParcel and the Parcel
 * constructor must keep one field order, and compareTo sorts records by chapter and then by
 * position.
 */
package com.norsavik.android.reader.readerview.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.norsavik.android.core.model.bean.BookMarkBean;
import com.google.gson.Gson;

/**
 * 文本刨゛构实体类
 *
 */
public class BookDigests implements Parcelable, Comparable<BookDigests> {
  
    /**
     * The value -1 means no local record yet; the no-arg constructor and parse both set it.
     */
    private long      id;              //本地id
    /**
     * Id of the matching server record (the bean id in parse); it is left out of equals, hashCode,
     * set and toJson.
     */
    private long      serverId;        //服务器id
  
    private long      bookId;          //书Id  
    private long      chapterId;       //章节Id
    private String    bookName;        //书名  
    private String    chaptersName;    //章节名   
    private String    content;         //书文本  
    /**
     * The value -1 means unset; together with count it is what isBoundChange compares.
     */
    private int       position;        //刨゛的位置（文字在章节的坐标）    
    private int       count;           //刨゛的文字数    
    private String    msg;             //留言    
    private int       bgColor;         //背景颜色    
    private long      date;            //刨゛时戳
  
    private int       textColor;       //字体颜色
  
    /**
     * Defaults to -1 and is in equals and the parcel but not in the JSON, so a record from parse
     * keeps -1.
     */
    private int       fromType;
  
    private String    author;  
    private String    logoUrl;         //logo  
    /**
     * Only the Parcel constructor and setTipArea assign this; set does not copy it, and equals,
     * hashCode and the JSON ignore it.
     */
    private Rect      tipArea;  

    /**
     * Describes a new, unsaved record: ids, position, count and fromType are -1 and strings are
     * empty rather than null; serverId, date and tipArea keep the Java defaults 0, 0 and null.
     */
    public BookDigests() {  
        this.id          = -1;  
        this.position    = -1;  
        this.count       = -1;  
        this.msg         = "";  
        this.bgColor     = 0;  
        this.bookId      = -1;  
        this.chapterId   = -1;  
        this.textColor   = 0;  
        this.bookName    = "";  
        this.chaptersName= "";  
        this.content     = "";  
        this.fromType    = -1;  
        this.author      = "";  
        this.logoUrl     = "";  
    }  
      
    /**
     * The int ids are widened to long; bookName, chaptersName and content stay null and textColor,
     * serverId and date stay 0, unlike in the no-arg constructor.
     */
    public BookDigests(int id, int position, int count, String msg, int bgColor, int chaptersId, long bookId, int fromType, String author, String logoUrl) {  
        this.id          = id;  
        this.position    = position;  
        this.count       = count;  
        this.msg         = msg;  
        this.bgColor     = bgColor;  
        this.bookId      = bookId;  
        this.chapterId   = chaptersId;  
        this.fromType    = fromType;  
        this.author      = author;  
        this.logoUrl     = logoUrl;   
    }  
  
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value, so for example a string would be read where a long was written.
     */
    protected BookDigests(Parcel in) {  
        id               = in.readLong();
        serverId         = in.readLong();
  
        bookId           = in.readLong();  
        chapterId        = in.readLong();  
        bookName         = in.readString();  
        chaptersName     = in.readString();  
        content          = in.readString();   
        position         = in.readInt();  
        count            = in.readInt();  
        msg              = in.readString();  
        bgColor          = in.readInt();   
        date             = in.readLong();  
        textColor        = in.readInt();  
        fromType         = in.readInt();  
        author           = in.readString();  
        logoUrl          = in.readString();  
        // Uses Rect's class loader so the nested Parcelable class can be resolved; a null tipArea
        // reads back as null.
        tipArea          = in.readParcelable(Rect.class.getClassLoader());  
    }

    /**
     * Compares id, book and chapter ids and names, content, position, count, msg, both colours,
     * date and fromType, with null-safe string checks; serverId, author, logoUrl and tipArea are
     * ignored, so records differing only there are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)  
            return true;  
        if (obj == null)  
            return false;  
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // BookDigests.
        if (getClass() != obj.getClass())  
            return false;  
        BookDigests other   = (BookDigests) obj;  
        if (this.bgColor    != other.bgColor)  
            return false;  
        if (this.chapterId  != other.chapterId)  
            return false;  
        if (this.chaptersName == null) {  
            if (other.chaptersName != null)  
                return false;  
        } else if (!this.chaptersName.equals(other.chaptersName))  
            return false;  
        if (this.content == null) {  
            if (other.content != null)  
                return false;  
        } else if (!this.content.equals(other.content))  
            return false;  
        if (this.bookId != other.bookId)  
            return false;  
        if (this.bookName == null) {  
            if (other.bookName != null)  
                return false;  
        } else if (!this.bookName.equals(other.bookName))  
            return false;  
        if (this.count != other.count)  
            return false;  
        if (this.date != other.date)  
            return false;  
        if (this.id != other.id)  
            return false;  
        if (this.msg == null) {  
            if (other.msg != null)  
                return false;  
        } else if (!this.msg.equals(other.msg))  
            return false;  
        if (this.position != other.position)  
            return false;  
        if (this.textColor != other.textColor)  
            return false;  
        if (this.fromType != other.fromType)  
            return false;  
        return true;  
    }  

    /**
     * Uses the same fields as equals, so digests that are equal share a hash code.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + bgColor;
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same result as
        // Long.hashCode.
        result = 31 * result + (int) (chapterId ^ (chapterId >>> 32));
        result = 31 * result + (chaptersName == null ? 0 : chaptersName.hashCode());
        result = 31 * result + (content == null ? 0 : content.hashCode());
        result = 31 * result + (int) (bookId ^ (bookId >>> 32));
        result = 31 * result + (bookName == null ? 0 : bookName.hashCode());
        result = 31 * result + count;
        result = 31 * result + (int) (date ^ (date >>> 32));
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (msg == null ? 0 : msg.hashCode());
        result = 31 * result + position;
        result = 31 * result + textColor;
        result = 31 * result + fromType;
        return result;
    }

    public long getId() {  
        return id;  
    }  
  
    public void setId(long id) {  
        this.id = id;  
    }  

    public int getPosition() {  
        return position;  
    }  
  
    public void setPosition(int position) {  
        this.position = position;  
    }  
  
    public long getDate() {  
        return date;  
    }  
  
    public void setDate(long date) {  
        this.date = date;  
    }  
  
    public int getCount() {  
        return count;  
    }  
  
    public void setCount(int count) {  
        this.count = count;  
    }  
  
    public String getMsg() {  
        return msg;  
    }  
  
    public void setMsg(String msg) {  
        this.msg = msg;  
    }  
  
    public int getBGColor() {  
        return bgColor;  
    }  
  
    public void setBGColor(int bgColor) {  
        this.bgColor = bgColor;  
    }  
  
    public int getTextColor() {  
        return textColor;  
    }  
  
    public void setTextColor(int textColor) {  
        this.textColor = textColor;  
    }  
  
    public long getBookId() {  
        return bookId;  
    }  
  
    public void setBookId(long bookId) {  
        this.bookId = bookId;  
    }  
  
    public long getChapterId() {  
        return chapterId;  
    }  
  
    public void setChapterId(long chapterId) {  
        this.chapterId = chapterId;  
    }  
  
    /**
     * True when either the start position or the character count differs; stored 120/15 against
     * 120/18 gives true, against 120/15 false.
     */
    public boolean isBoundChange(int position, int count) {  
        return this.position != position || this.count != count;  
    }  
  
    public String getBookName() {  
        return bookName;  
    }  
  
    public void setBookName(String bookName) {  
        this.bookName = bookName;  
    }  
  
    public String getChapterName() {  
        return chaptersName;  
    }  
  
    public void setChapterName(String chapterName) {  
        this.chaptersName = chapterName;  
    }  
  
    public String getContent() {  
        return content;  
    }  
  
    public void setContent(String content) {  
        this.content = content;  
    }  
  
    public int getFromType() {  
        return fromType;  
    }  
  
    public void setFromType(int fromType) {  
        this.fromType = fromType;  
    }  
  
    /**
     * Copies every field of dest except serverId and tipArea, which keep this object's values;
     * strings are shared by reference, and a null dest changes nothing.
     */
    public void set(BookDigests dest) {  
        if (dest != null) {  
            this.id          = dest.id;  
            this.bookId      = dest.bookId;  
            this.chapterId   = dest.chapterId;  
            this.bookName    = dest.bookName;  
            this.chaptersName= dest.chaptersName;  
            this.content     = dest.content;  
            this.position    = dest.position;  
            this.count       = dest.count;  
            this.msg         = dest.msg;  
            this.bgColor     = dest.bgColor;  
            this.date        = dest.date;  
            this.textColor   = dest.textColor;  
            this.fromType    = dest.fromType;  
            this.author      = dest.author;  
            this.logoUrl     = dest.logoUrl;  
        }  
    }  
  
    public String getAuthor() {  
        return author;  
    }  
  
    public void setAuthor(String author) {  
        this.author = author;  
    }  
  
    public String getUrl() {  
        return logoUrl;  
    }  
  
    public void setUrl(String url) {  
        this.logoUrl = url;  
    }  
  
    public Rect getTipArea() {  
        return tipArea;  
    }  
  
    public void setTipArea(Rect tipArea) {  
        this.tipArea = tipArea;  
    }  
  
    public long getServerId() {  
        return serverId;  
    }  
  
    public void setServerId(long serverId) {  
        this.serverId = serverId;  
    }  

    /**
     * Orders by chapterId, then by position within one chapter: chapter 3 position 40 against
     * chapter 3 position 12 gives 28, so 12 sorts first; chapter 2 against chapter 5 gives a
     * negative result from Long.compare whatever the positions.
     */
    @Override  
    public int compareTo(BookDigests another) {  
        if(this.getChapterId() == another.getChapterId()){  
            return this.getPosition() - another.getPosition();  
        }  
        return Long.compare(this.getChapterId(), another.getChapterId());  
    }  
      
    /**
     * id is -1 (no local row), serverId is the bean id, date its modify timestamp, content the
     * bean content and msg the bean name; the JSON value then supplies position, count, colours,
     * both names and author, while fromType and logoUrl keep constructor defaults.
     */
    public static BookDigests parse(BookMarkBean info) {  
        BookDigests digests = new BookDigests();  
        digests.setId(-1);  
        digests.setServerId(info.getId());  
        digests.setBookId(info.getBookId());  
        digests.setChapterId(info.getChapterId());  
        digests.setDate(info.getModifyTimeStamp());  
        digests.setContent(info.getContent());  
        digests.setMsg(info.getName());  
        // Any Gson error here reaches the caller, because parseJson catches nothing.
        digests.parseJson(info.getValue());  
        return digests;  
    }  
      
    /**
     * Only the seven display fields go into the JSON; ids, date, content and msg are the parts
     * parse takes from other bean fields, and fromType and logoUrl are not stored at all.
     */
    public String toJson() {  
        BookDigestsJson digestJson = new BookDigestsJson(getPosition(),getCount(),  
                getBGColor(),getTextColor(),getBookName(),getChapterName(),getAuthor());  
        Gson gson = new Gson();  
        return gson.toJson(digestJson);  
    }   
  
    /**
     * Overwrites the seven JSON fields and leaves all others; keys missing from the JSON read back
     * as 0 for ints and null for strings.
     */
    public void parseJson(String value) {  
        Gson gson = new Gson();  
        BookDigestsJson digestJson = gson.fromJson(value, BookDigestsJson.class);  
        setPosition(digestJson.getPosition());  
        setCount(digestJson.getCount());  
        setBGColor(digestJson.getBgColor());  
        setTextColor(digestJson.getTextColor());  
        setBookName(digestJson.getBookName());  
        setChapterName(digestJson.getChapterName());  
        setAuthor(digestJson.getAuthor());  
    }  
  
    /**
     * This order is the wire format the Parcel constructor reads; tipArea goes last as a nested
     * Parcelable and may be null.
     */
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
        dest.writeLong(id);  
        dest.writeLong(serverId);  
        dest.writeLong(bookId);  
        dest.writeLong(chapterId);  
        dest.writeString(bookName);  
        dest.writeString(chaptersName);  
        dest.writeString(content);  
        dest.writeInt(position);  
        dest.writeInt(count);  
        dest.writeString(msg);  
        dest.writeInt(bgColor);  
        dest.writeLong(date);  
        dest.writeInt(textColor);  
        dest.writeInt(fromType);  
        dest.writeString(author);  
        dest.writeString(logoUrl);  
        dest.writeParcelable(tipArea, flags);  
    }  
      
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override  
    public int describeContents() {  
        return 0;  
    }  
  
    /**
     * Parcelable requires this; it rebuilds each instance through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<BookDigests> CREATOR = new Parcelable.Creator<BookDigests>() {  
        @Override  
        public BookDigests createFromParcel(Parcel source) {  
            return new BookDigests(source);  
        }  
  
        @Override  
        public BookDigests[] newArray(int size) {  
            return new BookDigests[size];  
        }  
    };  
  
    /**
     * Gson mapping of the JSON value: the field names are the keys, so renaming one breaks reading
     * JSON already stored under the old name.
     */
    private class BookDigestsJson{  
          
        private int     position;  
        private int     count;  
        private int     bgColor;  
        private int     textColor;   
        private String  bookName;  
        private String  chapterName;  
        private String  author;  
  
        public BookDigestsJson(int position, int count, int bgColor,  
                int textColor, String bookName, String chapterName,  
                String author) {  
            this.position  = position;  
            this.count     = count;  
            this.bgColor   = bgColor;  
            this.textColor = textColor;  
            this.bookName  = bookName;  
            this.chapterName = chapterName;  
            this.author    = author;   
        }  
  
        public int getPosition() {  
            return position;  
        }  
  
        public int getCount() {  
            return count;  
        }   
  
        public int getBgColor() {  
            return bgColor;  
        }  
  
        public int getTextColor() {  
            return textColor;  
        }   
  
        public String getBookName() {  
            return bookName;  
        }  
  
        public String getChapterName() {  
            return chapterName;  
        }  
  
        public String getAuthor() {  
            return author;  
        }   
    } 
}
