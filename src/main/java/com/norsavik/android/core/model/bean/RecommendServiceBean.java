/*
 * Holds one recommended app with getters only. resources stays null when the source has none, so
 * check it before iterating.
 */
package com.norsavik.android.core.model.bean;

import java.util.List;

/**
 * 推荐服务：应用及其资源
 */
public class RecommendServiceBean {

    private int appId;
    private String appType;
    private String appName;
    private String cover;
    private List<ServiceInfoBean> resources;

    public int getAppId() {
        return appId;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppName() {
        return appName;
    }

    public String getCover() {
        return cover;
    }

    public List<ServiceInfoBean> getResources() {
        return resources;
    }
}
