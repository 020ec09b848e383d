/*
 * Parcelable record of one book's catalog, download and reading state. parseBook builds it from a
 * BookInfoBean and its optional GraphicBookBean. It then adds the system bookmark and shelf flag
 * from BookDigestsAndNoteManager, and size, date, drm, path and download status from any record
 * BookDownloadManager returns for the same id. The Parcel constructor and writeToParcel exchange
 * eighteen fields in one fixed order. systemMark and hasAddShelf are not parcelled, so
 * getSystemMark reloads the mark on the receiving side.
 */
package com.norsavik.android.reader.readerview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsavik.android.core.model.bean.BookInfoBean;
import com.norsavik.android.core.model.bean.GraphicBookBean;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.db.BookDownloadManager;

public class Book implements Parcelable {
    private String category;
    /**
     * id keys the bookmark, shelf and download lookups in parseBook. bookId is a separate value
     * copied from the bean; it is only parcelled and has no getter.
     */
    private long id;
    private long bookId;
    private String author;
    private String authorId;
    private String bookName;
    private String recommend;
    private String introduction;
    private String cover; //封面
    private String logoUrl; //大封面
    private String wordCounts; //字数
    private int chapterCount;
    private int downloadStatus;
    private long size;
    private long date;
    private String path;
    private String drm;


    /**
     * Completion state, kept as the string supplied by the source rather than a boolean.
     */
    private String finished;

    /**
     * Not parcelled; getSystemMark loads it when null.
     */
    private BookMark systemMark;

    /**
     * Set only by parseBook and not parcelled, so a copy rebuilt from a Parcel reads false.
     */
    private boolean hasAddShelf;

    /**
     * Leaves bookId, category, logoUrl, wordCounts, systemMark and hasAddShelf at their defaults.
     * state is stored as finished and status as downloadStatus.
     */
    public Book(long id, String bookName, String authorId, String authorName, long size, int chapterCount, long updateDate, String drm, String recommend, String introduction, String cover, String state, int status, String path) {
        this.id = id;
        this.bookName = bookName;
        this.authorId = authorId;
        this.author = authorName;
        this.size = size;
        this.chapterCount = chapterCount;
        this.date = updateDate;
        this.drm = drm;
        this.recommend = recommend;
        this.introduction = introduction;
        this.cover = cover;
        this.finished = state;
        this.downloadStatus = status;
        this.path = path;
    }

    public Book() {

    }

    protected Book(Parcel in) {
        // Reads must match writeToParcel's order and types exactly; adding a field means changing
        // both methods.
        id = in.readLong();
        bookId = in.readLong();
        bookName = in.readString();
        author = in.readString();
        authorId = in.readString();
        cover = in.readString();
        logoUrl = in.readString();
        wordCounts = in.readString();
        chapterCount = in.readInt();
        category = in.readString();
        recommend = in.readString();
        introduction = in.readString();
        finished = in.readString();
        downloadStatus = in.readInt();
        size = in.readLong();
        date = in.readLong();
        drm = in.readString();
        path = in.readString();
    }

    /**
     * Static factory that Android's Parcelable mechanism uses to rebuild Book objects and arrays
     * from a Parcel.
     */
    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel in) {
            return new Book(in);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    public static Book parseBook(BookInfoBean bookInfoBean) {
        // A null bean gives a null result.
        if (bookInfoBean == null) return null;
        Book book = new Book();
        book.id = bookInfoBean.id;
        book.bookId = bookInfoBean.bookId;
        book.bookName = bookInfoBean.name;
        book.author = bookInfoBean.author;
        book.cover = bookInfoBean.cover;
        book.introduction = bookInfoBean.desc;
        book.category = bookInfoBean.primaryClassification;
        book.recommend = bookInfoBean.recommend;
        GraphicBookBean graphicBookBean = bookInfoBean.getGraphicBook();
        // Without a graphic bean, authorId, logoUrl, wordCounts, chapterCount and finished stay
        // unset.
        if (graphicBookBean != null) {
            book.authorId = graphicBookBean.getAuthorID();
            book.logoUrl = graphicBookBean.getBigCover();
            book.wordCounts = graphicBookBean.getWordCounts();
            book.chapterCount = graphicBookBean.getChapterCount();
            book.finished = graphicBookBean.getFinished();
        }
        // These lookups and the download query below use id, not bookId.
        book.systemMark = BookDigestsAndNoteManager.getInstance().getSystemBookMark(book.getId());
        book.hasAddShelf = BookDigestsAndNoteManager.getInstance().hasAddedToShelf(book.getId());
        Book temp = BookDownloadManager.getInstance().query(book.getId());
        // Download fields are filled only when the download manager has a record for this id;
        // otherwise size and date stay 0, and drm and path stay null.
        if (temp != null) {
            book.size = temp.size;
            book.date = temp.date;
            book.drm = temp.getDrm();
            book.path = temp.path;
            book.downloadStatus = temp.downloadStatus;
        }
        return book;
    }

    public String getCategory() {
        return category;
    }

    public long getId() {
        return id;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getCover() {
        return cover;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getWordCounts() {
        return wordCounts;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getFinished() {
        return finished;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDrm() {
        return drm;
    }

    public void setDrm(String drm) {
        this.drm = drm;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public BookMark getSystemMark() {
        // Loads on first use. A null from the manager is not kept, so the next call queries again.
        if (systemMark == null) {
            systemMark = BookDigestsAndNoteManager.getInstance().getSystemBookMark(getId());
        }
        return systemMark;
    }

    public void setSystemMark(BookMark systemMark) {
        this.systemMark = systemMark;
    }

    public void saveSystemMark() {
        // Saves the field as it is held, without loading it first, so the mark must come from
        // getSystemMark or setSystemMark beforehand.
        BookDigestsAndNoteManager.getInstance().saveSystemBookMark(systemMark);
    }


    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the layout that Book(Parcel) reads back.
        dest.writeLong(id);
        dest.writeLong(bookId);
        dest.writeString(bookName);
        dest.writeString(author);
        dest.writeString(authorId);
        dest.writeString(cover);
        dest.writeString(logoUrl);
        dest.writeString(wordCounts);
        dest.writeInt(chapterCount);
        dest.writeString(category);
        dest.writeString(recommend);
        dest.writeString(introduction);
        dest.writeString(finished);
        dest.writeInt(downloadStatus);
        dest.writeLong(size);
        dest.writeLong(date);
        dest.writeString(drm);
        dest.writeString(path);
    }
}
