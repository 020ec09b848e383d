/*
 * Carries one chapter and its volume as four public strings. It can travel between Android
 * components as a Parcelable or be stored as a Serializable. writeToParcel and the Parcel
 * constructor must keep the same field order: chapterId, chapterName, volumeId, volumeName.
 */
package com.norsavik.android.core.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 书籍章节：章节及所属卷的id和名称。ids are compared as strings.
 */
public class BookChapterBean implements Parcelable, Serializable {

    public String chapterId;
    public String chapterName;
    public String volumeId;
    public String volumeName;

    public BookChapterBean() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. A new field must go at the same place
     * in both, or the values shift into the wrong fields.
     */
    protected BookChapterBean(Parcel in) {
        chapterId = in.readString();
        chapterName = in.readString();
        volumeId = in.readString();
        volumeName = in.readString();
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public String getVolumeName() {
        return volumeName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chapterId);
        dest.writeString(chapterName);
        dest.writeString(volumeId);
        dest.writeString(volumeName);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<BookChapterBean> CREATOR = new Creator<BookChapterBean>() {
        @Override
        public BookChapterBean createFromParcel(Parcel in) {
            return new BookChapterBean(in);
        }

        @Override
        public BookChapterBean[] newArray(int size) {
            return new BookChapterBean[size];
        }
    };
}
