/*
 * Holds one account that has signed in before, with a getter and setter for each field: phone,
 * session token, avatar url, eid, company and the multi flag. Nothing here checks or stores the
 * values. multi is false until set.
 */
package com.norsavik.android.core.model.bean;

/**
 * 已登录过的账号（table_user_info 的一行）
 */
public class ChangeUserBean {

    private String phone;
    private String token;
    private String iconUrl;
    private String eid;
    private String company;
    private boolean multi;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }
}
