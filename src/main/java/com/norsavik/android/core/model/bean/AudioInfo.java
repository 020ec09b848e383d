/*
 * Records the details of an audiobook series: author and announcer, popularity counts, publication
 * status and price pairs at book, chapter and class level. Most fields have no accessor here, and
 * toString is the only place that reads all of them.
 */
package com.norsavik.android.core.model.bean;

/**
 * 答题接口音频信息
 */

public class AudioInfo {
    private String authorID;
    private String authorName;
    private String bookName;
    private String cover;
    private String announcerID;
    private String announcerName;
    private String brief;
    private int chapterCount;
    private int collection;
    private int comments;
    //    音书ID
    private int seriesID;
    //    二级分类ID
    private int subClassID;
    //    二级分类名称
    private String subClassName;
    //    音书的出版状态
    private String statusDescribe;
    //上次更新时间
    private String lastUpdateTime;


    private int stars;
    private int hits;
    private int audience;
    private boolean isFree;
    private int freeChapterNumber;
    private String classOrderMsg;
    private int classID;

    private String className;

    /**
     * price, readPoints, chapterPrice and chapterReadPoints pair a money amount held as double
     * with a point count held as int; classOrderPrice/classPointsPrice and
     * rebatePrice/rebateReadPoints follow the same double/int split.
     */
    private double price; //现价

    private int readPoints; //阅点数量

    private double chapterPrice; //章节原价

    private int chapterReadPoints; //章节阅点数


    /**
     * Builds a one-line dump of every field in a fixed order that differs from the declaration
     * order, so a new field shows up here only if it is added to this string by hand. Null strings
     * print as "null" through concatenation.
     */
    @Override
    public String toString() {
        return "AudioInfo [bookName=" + bookName + ", seriesID=" + seriesID + ", subClassID=" + subClassID + ", subClassName="
                + subClassName + ", authorID=" + authorID + ", authorName=" + authorName + ", announcerID="
                + announcerID + ", announcerName=" + announcerName + ", cover=" + cover + ", brief=" + brief
                + ", statusDescribe=" + statusDescribe + ", lastUpdateTime=" + lastUpdateTime + ", chapterCount="
                + chapterCount + ", stars=" + stars + ", hits=" + hits + ", audience=" + audience + ", collection="
                + collection + ", comments=" + comments + ", isFree=" + isFree + ", freeChapterNumber="
                + freeChapterNumber + ", bookTotalDuration=" + bookTotalDuration + ", price=" + price + ", readPoints="
                + readPoints + ", chapterPrice=" + chapterPrice + ", chapterReadPoints=" + chapterReadPoints
                + ", orderMsg=" + orderMsg + ", classID=" + classID + ", className=" + className
                + ", classOrderPrice=" + classOrderPrice + ", classPointsPrice=" + classPointsPrice
                + ", classOrderMsg=" + classOrderMsg + ", chargeType=" + chargeType + ", preferentialtype="
                + preferentialtype + ", rebatePrice=" + rebatePrice + ", rebateReadPoints=" + rebateReadPoints
                + ", startTime=" + startTime + ", endTime=" + endTime + ", newClassID=" + newClassID
                + ", newClassName=" + newClassName + ", cPID=" + cPID + ", status=" + status + "]";
    }

    /**
     * These fields are declared after toString; Java resolves them by name regardless of position,
     * so they print normally.
     */
    private int bookTotalDuration;

    private String orderMsg;

    private double classOrderPrice;

    private int classPointsPrice;

    private int chargeType;

    private int preferentialtype;

    private double rebatePrice;

    private int rebateReadPoints;

    /**
     * startTime and endTime are kept as raw strings; nothing here parses them.
     */
    private String startTime;

    private String endTime;

    private int newClassID;

    private String newClassName;

    private int cPID;

    private int status;

    /**
     * Only six getters exist: book name, author name, announcer name, cover, chapter count and
     * hits.
     */
    public String getBookName() {
        return bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAnnouncerName() {
        return announcerName;
    }

    public String getCover() {
        return cover;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getHits() {
        return hits;
    }
}
