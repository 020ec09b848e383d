/*
 * Holds one serialisable bookmark for a text book or an audio album: book and chapter ids and
 * names, a position in the chapter, type, status and display data. Five static factories build it
 * from plain values, a Song, a Book, a ShelfBean or a BookMarkBean, and each sets id -1 for an
 * unsaved local record. Position, both names, author and type round-trip through toJson and
 * parseJson, while the other fields come from the source object. compareTo sorts marks by chapter,
 * then position.
 */
package com.norsavik.android.reader.readerview.bean;

import android.text.format.DateUtils;

import com.norsavik.android.core.model.bean.BookMarkBean;
import com.norsavik.android.core.model.bean.ShelfBean;
import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.core.utils.ZQLogger;
import com.google.gson.Gson;

import java.io.Serializable;

public class BookMark implements Serializable , Comparable<BookMark>{  
      
    /**
     * Local id; every factory sets it to -1.
     */
    private long id;  
    /**
     * Server id; it is -1 or 0 unless parse(BookMarkBean) copies the bean id.
     */
    private long serverId;  
  
    private long bookId;  
    private long chapterId;  
    private String bookName;  
    private String chapterName;  
    private String bookMarkName;  
    /**
     * Position in the chapter: -1 from newShelfMark, 0 for a new system mark, and the given value
     * for a media mark.
     */
    private int position;  
      
    private long     date;            //书签时戳
    private int      reserved;
    private int      status;          //状态
    private int      contentType;     //内容类型（0：txt，1：音频）
      
    private String author;            //作者
    private String logoUrl;           //logoUrl
      
    private int bookMarkType;         //书签类型（0：系统自带，2：书架）
  
    public long getId() {  
        return id;  
    }  
  
    public void setId(long id) {  
        this.id = id;  
    }  
  
    public int getReserved() {  
        return reserved;  
    }  
  
    public void setReserved(int reserved) {  
        this.reserved = reserved;  
    }  

    public String getBookMarkName() {  
        return bookMarkName;  
    }  
  
    public void setBookMarkName(String bookMarkName) {  
        this.bookMarkName = bookMarkName;  
    }  
  
    public long getDate() {  
        return date;  
    }  
  
    public void setDate(long date) {  
        this.date = date;  
    }  
  
    public long getBookId() {  
        return bookId;  
    }  
  
    public void setBookId(long bookId) {  
        this.bookId = bookId;  
    }  
  
    public String getBookName() {  
        return bookName;  
    }  
  
    public void setBookName(String bookName) {  
        this.bookName = bookName;  
    }  
  
    public long getChapterId() {  
        return chapterId;  
    }  
  
    public void setChapterId(long chapterId) {  
        this.chapterId = chapterId;  
    }  
  
    public String getChapterName() {  
        return chapterName;  
    }  
  
    public void setChapterName(String chapterName) {  
        this.chapterName = chapterName;  
    }  
  
    public int getPosition() {  
        return position;  
    }  
  
    public void setPosition(int position) {  
        this.position = position;  
    }  
  
    public int getBookMarkType() {  
        return bookMarkType;  
    }  
  
    public void setBookMarkType(int bookMarkType) {  
        this.bookMarkType = bookMarkType;  
    }  
  
    public long getServerId() {  
        return serverId;  
    }  
  
    public void setServerId(long serverId) {  
        this.serverId = serverId;  
    }  
  
    public int getContentType() {  
        return contentType;  
    }  
  
    public void setContentType(int contentType) {  
        this.contentType = contentType;  
    }

    public String getAuthor() {  
        return author;  
    }  
  
    public void setAuthor(String author) {  
        this.author = author;  
    }  
      
    public int getStatus() {  
        return status;  
    }  
  
    public void setStatus(int status) {  
        this.status = status;  
    }  
    
    public String getLogoUrl() {    
        return logoUrl;  
    }  
  
    public void setLogoUrl(String logoUrl){  
        this.logoUrl = logoUrl;  
    }  
  
    /**
     * Same ordering as BookDigests: chapterId first via Long.compare, then the position
     * difference, so chapter 7 positions 300 and 50 give 250.
     */
    @Override
    public int compareTo(BookMark another) {  
        if(this.getChapterId() == another.getChapterId()){  
            return this.getPosition() - another.getPosition();  
        }  
        return Long.compare(this.getChapterId(), another.getChapterId());  
    }  

    /**
     * Builds a shelf mark (type 2) with chapter 0, position -1 and no server id; bookType goes
     * into contentType as is, which the field comment reads as 0 for text and 1 for audio.
     */
    public static BookMark newShelfMark(long bookId, String bookName, String logoUrl, String author, int bookType) {  
        BookMark mark = new BookMark();  
        mark.setId(-1);  
        mark.setBookMarkName("书架书签");  
        mark.setDate(System.currentTimeMillis());  
        mark.setBookId(bookId);  
        mark.setBookName(bookName);  
        mark.setChapterId(0);  
        mark.setChapterName("");  
        mark.setPosition(-1);  
        mark.setBookMarkType(2);  
        mark.setServerId(-1);  
        mark.setContentType(bookType);  
        mark.setStatus(0);
        mark.setLogoUrl(logoUrl);  
        mark.setAuthor(author);  
        return mark;  
    }  
      
    /**
     * Builds an audio system mark: the album fills the book fields and the song fills the chapter
     * fields, with contentType 1 and the given position.
     */
    public static BookMark newMediaMark(Song song, int position) {  
        BookMark mark = new BookMark();  
        mark.setId(-1);  
        mark.setBookMarkName("系统书签");  
        mark.setDate(System.currentTimeMillis());  
        mark.setBookId(song.getAlbumId());  
        mark.setBookName(song.getAlbumName());  
        mark.setChapterId(song.getId());  
        mark.setChapterName(song.getTitle());  
        mark.setPosition(position);  
        mark.setBookMarkType(0);  
        mark.setServerId(-1);  
        mark.setContentType(1);  
        mark.setAuthor(song.getArtistName());  
        mark.setStatus(0);  
        mark.setLogoUrl(song.getCoverUrl());  
        return mark;  
    }  
      
    /**
     * Builds a text system mark at position 0 with chapterId -1, and passes it to
     * book.setSystemMark before returning, so the book gets the same instance the caller does.
     */
    public static BookMark newSystemMark(Book book) {  
        BookMark mark = new BookMark();  
        mark.setId(-1);  
        mark.setBookMarkName("系统书签");  
        mark.setDate(System.currentTimeMillis());  
        mark.setBookId(book.getId());  
        mark.setBookName(book.getBookName());  
        mark.setChapterId(-1);  
        mark.setChapterName("");  
        mark.setPosition(0);  
        mark.setBookMarkType(0);  
        mark.setServerId(-1);  
        mark.setContentType(0);  
        mark.setAuthor(book.getAuthor());  
        mark.setStatus(0);  
        mark.setLogoUrl(book.getLogoUrl());  
        book.setSystemMark(mark);  
        return mark;  
    }  
      
    /**
     * parseJson runs first so that the shelf bean's book id, name, chapter id, cover and author
     * then override the JSON; bookMarkType is set to 2 after it for the same reason.
     */
    public static BookMark parse(ShelfBean shelfBook) {  
        BookMark mark = new BookMark();  
        mark.setId(-1);  
        mark.setServerId(-1);  
        mark.parseJson(shelfBook.getValue());  
        mark.setBookId(shelfBook.getBookId());  
        mark.setBookName(shelfBook.getBookName());  
        mark.setChapterId(shelfBook.getChapterId());  
        mark.setLogoUrl(shelfBook.getCover());  
        mark.setAuthor(shelfBook.getAuthor());
        // Book type "1" maps to contentType 0 and "2" to 1; any other value leaves contentType at
        // its default of 0.
        if (shelfBook.getBookType().equals("1")){  
            mark.setContentType(0);  
        } else if (shelfBook.getBookType().equals("2")) {  
            mark.setContentType(1);  
        }  
        mark.setBookMarkType(2);  
        // The date is 30 minutes before now, that is now minus 1,800,000 ms.
        mark.setDate(System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS * 30);  
        return mark;  
  
    }  
      
    /**
     * serverId is the bean id and the bean content becomes the mark's name; the JSON value
     * supplies position, names, type and author, while contentType, status and logoUrl keep Java
     * defaults.
     */
    public static BookMark parse(BookMarkBean info) {  
        BookMark mark = new BookMark();  
        mark.setId(-1);  
        mark.setServerId(info.getId());  
        mark.setBookId(info.getBookId());  
        mark.setChapterId(info.getChapterId());  
        mark.setDate(info.getModifyTimeStamp());  
        mark.setBookMarkName(info.getContent());  
        mark.parseJson(info.getValue());  
        return mark;  
    }  
  
    /**
     * Writes only position, book and chapter names, author and type; ids, date, status, content
     * type and logo are not part of the JSON.
     */
    public String toJson() {  
        BookMarkJson bookMarkJson = new BookMarkJson(getPosition(),getBookName(),getChapterName(),getAuthor(),getBookMarkType());  
        Gson gson = new Gson();  
        return gson.toJson(bookMarkJson);  
    }  
  
    /**
     * Any failure is logged and swallowed, including a null result from Gson for null input, and
     * then no field is changed.
     */
    public void parseJson(String value) {  
        try {  
            Gson gson = new Gson();  
            BookMarkJson bookMarkJson = gson.fromJson(value, BookMarkJson.class);  
            setPosition(bookMarkJson.getPosition());  
            setBookName(bookMarkJson.getBookName());  
            setChapterName(bookMarkJson.getChapterName());  
            setBookMarkType(bookMarkJson.getBookMarkType());  
            setAuthor(bookMarkJson.getAuthor());  
        }catch (Exception e){  
            ZQLogger.e("书签偏移数据解析失败");  
        }  
    }  
  
  
    /**
     * Gson mapping whose field names are the JSON keys, so renaming one breaks reading JSON
     * already stored under the old name.
     */
    private class BookMarkJson {  
        private int position;  
        private String bookName;  
        private String chapterName;  
        private String author;  
        private int bookMarkType;  
  
        public BookMarkJson(int pos, String name, String chapter, String author, int type) {  
            position = pos;  
            bookName = name;  
            chapterName = chapter;  
            this.author = author;  
            bookMarkType = type;  
        }  
        
        public String getChapterName() {  
            return chapterName;  
        }  
  
        public String getAuthor() {  
            return author;  
        }  
  

  
        public int getPosition() {  
            return position;  
        }  
  
   
        public String getBookName() {  
            return bookName;  
        }  
  
       
        public int getBookMarkType() {  
            return bookMarkType;  
        }  
    }  
}
