/*
 * Holds one service item: a creation time and the content it points to, with that content's id,
 * type, title, description, cover, book type and resource.
 */
package com.norsavik.android.core.model.bean;

/**
 * 服务内信息
 */
public class ServiceInfoBean {

    public String createTime;
    public ServiceItemContent contentInfo;

    public static class ServiceItemContent {
        public String contentId;
        public String contentType;
        public String contentTitle;
        public String desc;
        public String cover;
        public String bookType;
        public String resource; //课件资源
    }
}
