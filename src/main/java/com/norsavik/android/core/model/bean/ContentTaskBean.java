/*
 * Holds one page of badge content tasks: a total count and the rows of task details.
 */
package com.norsavik.android.core.model.bean;

import java.util.ArrayList;

/**
 * 徽章 内容任务
 */

public class ContentTaskBean {

    public int total;
    /**
     * Starts as an empty list, so it stays non-null unless something assigns null to it.
     */
    public ArrayList<ContentTaskInfo> rows = new ArrayList<>();

    public static class ContentTaskInfo {
        public String bookType;
        public String content;
        public int contentType;
        public String desc;
        public String endTime;
        public long id;
        public String resource;
        public String startTime;
        public long studentTime;
        public String title;
        public int type;
        public long userTime;
    }
}
