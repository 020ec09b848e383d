/*
 * Carries the token returned by a login call.
 */
package com.norsavik.android.core.model.bean;

/**
 * 登录回调信息
 */

public class LoginResultBean {

    private String token;

    public String getToken() {
        return token;
    }
}
