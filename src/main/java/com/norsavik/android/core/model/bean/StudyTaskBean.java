/*
 * Holds one learning task: title, description, time window, resource and two time counters. Every
 * field is public with an empty or zero default, so the getters return non-null strings unless a
 * field is overwritten with null.
 */
package com.norsavik.android.core.model.bean;

/**
 * 学习任务列表
 */

public class StudyTaskBean {

    /**
     * bookType : 任务样式
     * contentType : 是否可用
     * resource : 资源路径
     * userTime : 阅读时长
     */

    public String bookType = "";
    public String content = "";
    public int contentType = 0;
    public String createTime = "";
    public String desc = "";
    /**
     * startTime and endTime are strings; nothing here parses them.
     */
    public String endTime = "";
    public long id = 0;
    public String resource = "";
    public String startTime = "";
    public int studentTime = 0;
    public String title = "";
    public int type = 0;
    public String updateTime = "";
    public String userCreateTime = "";
    public int userTime = 0;

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getUserTime() {
        return userTime;
    }
}
