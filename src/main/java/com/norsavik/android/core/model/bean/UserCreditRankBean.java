/*
 * Holds one row of a credit ranking: user id and name, structureName, credit, read time, honor,
 * image, date and sort. Every field starts non-null, so the getters never return null unless a
 * field is overwritten.
 */
package com.norsavik.android.core.model.bean;

/**
 * 用户积分实体
 */

public class UserCreditRankBean {
    private long credit = 0;
    private long readTime = 0;
    private String date = "";
    /**
     * honor and date have no getters here.
     */
    private String honor = "";
    private String image = "";
    private int sort = 0;
    private String structureName = "";
    private long userId = 0;
    private String userName = "";

    public long getCredit() {
        return credit;
    }

    public long getReadTime() {
        return readTime;
    }

    public String getImage() {
        return image;
    }

    public int getSort() {
        return sort;
    }

    public String getStructureName() {
        return structureName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
