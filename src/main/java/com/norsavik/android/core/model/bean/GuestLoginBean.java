package com.norsavik.android.core.model.bean;

/**
 * 游客登录返回bean
 */

public class GuestLoginBean {
    /**
     * Set only from the parsed login response; there is no setter.
     */
    private String token;//用户token

    public String getToken() {
        return token;
    }
}
