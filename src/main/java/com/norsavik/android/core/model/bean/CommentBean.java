/*
 * Represents one user comment with author name and avatar, timestamps and, through ContentInfo,
 * the content it was left on. Public fields start empty or zero, and isCurUse starts true.
 */
package com.norsavik.android.core.model.bean;

/**
 * 评论实体类
 */

public class CommentBean {

    public String commentContent = "";
    public int contentType = 0;
    public String createTime = "";
    public long euid = 0;
    public long id = 0;
    public boolean isCurUse = true;
    public String name =  "";
    public String updateTime = "";
    public String userHead = "";

    /**
     * contentInfo has no default, so getContentInfo returns null until it is set.
     */
    private ContentInfo contentInfo;

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public String getUserHead() {
        return userHead;
    }


    /**
     * Non-static inner class, so each ContentInfo instance is bound to an enclosing CommentBean
     * instance.
     */
    public class ContentInfo {
        /**
         * bookType is an int here while contentId is a String.
         */
        private int bookType; // (1：图文；2：音频；3：微课；4：混排)
        private String contentId;
        private String contentTitle;
        private String cover;


        public String getContentId() {
            return contentId;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        public String getCover() {
            return cover;
        }

        public int getBookType() {
            return bookType;
        }
    }
}
