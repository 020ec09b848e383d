/*
 * Serializable page of book results: a total count plus rows of book entries, each with author,
 * type, cover, description and a nested graphic book.
 */
package com.norsavik.android.core.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ZQClassifyInfoBean implements Serializable {
    public int total;
    /**
     * Starts as an empty list, so it is non-null unless reassigned.
     */
    public ArrayList<ZQClassifyBookInfo> rows = new ArrayList<ZQClassifyBookInfo>();

    public static class ZQClassifyBookInfo implements Serializable {
        public long id;
        public String name;
        public String author; // 作者
        public String type; // 类型
        public String cover; // 图片地址
        public String desc; // 简介
        public GraphicBookBean graphicBook;
    }

}
