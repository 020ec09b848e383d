package com.norsavik.android.reader.readerview.bookreader;

/**
 * 章节变化观察者
 */
public interface OnChapterChangeListener {
    /**
     * 下一章
     *
     * @param isManualRequest 是否强制请求
     * @param index           请求的章节索引
     * @param isEnd           是否在章节的尾部
     */
    void onNextChapter(boolean isManualRequest, int index, boolean isEnd);

    /**
     * 上一章
     *
     * @param isManualRequest 是否强制请求
     * @param index           请求的章节索引
     * @param isStart         是否在章节的首部
     */
    void onPreChapter(boolean isManualRequest, int index, boolean isStart);


}
