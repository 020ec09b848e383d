/*
 * Holds a user's profile: ids, contact details, department, enterprise id and status, plus honor,
 * credit and read time. It is read-only and uses Java's default Serializable form, so adding,
 * removing or retyping fields changes which stored serialized copies can be read back.
 */
package com.norsavik.android.core.model.bean;

import java.io.Serializable;

/**
 * 用户信息
 */

public class NimUserInfo implements Serializable {

    private int userId;
    private String accId;
    /**
     * userId, departmentalId and enterpriseUserId are ints here, while UserInfoBean stores userId
     * as a long.
     */
    private int departmentalId;
    // 所在部门
    private String departmentalName;
    private String email;
    private int enterpriseUserId;
    private int sex;
    private String userHead;
    private String mobile;
    private String token;
    private String userName;
    private int eid; // 企业id
    private int eStatus;
    private long honor; // 荣誉


    private long credit; // 积分
    /**
     * readTime is a float, while credit and honor are longs.
     */
    private float readTime; // 阅读时长

    public String getAccId() {
        return accId;
    }

    public String getDepartmentalName() {
        return departmentalName;
    }

    public String getEmail() {
        return email;
    }

    public int getEnterpriseUserId() {
        return enterpriseUserId;
    }

    public int getSex() {
        return sex;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToken() {
        return token;
    }

    public String getUserHead() {
        return userHead;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getDepartmentalId() {
        return departmentalId;
    }

    public long getHonor() {
        return honor;
    }

    public long getCredit() {
        return credit;
    }

    public float getReadTime() {
        return readTime;
    }

    public int getEid() {
        return eid;
    }

    public int geteStatus() {
        return eStatus;
    }
}
