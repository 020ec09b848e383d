/*
 * Holds one enterprise with getters only. It is Serializable, so it can be passed whole, for
 * example as an Intent extra.
 */
package com.norsavik.android.core.model.bean;

import java.io.Serializable;

/**
 * 企业：登录后可选的企业及其访问token
 */
public class EnterpriseBean implements Serializable {

    private String id;
    private String name;
    private String enterpriseToken;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEnterpriseToken() {
        return enterpriseToken;
    }
}
