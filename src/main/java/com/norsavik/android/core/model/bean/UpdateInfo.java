/*
 * Describes an available app update: version code, whether the update is forced, description text
 * and download URL.
 */
package com.norsavik.android.core.model.bean;

/**
 * 版本更新实体
 */

public class UpdateInfo {

    /**
     * versionCode : 应用用户端版本id
     * isForce : "true"  是否强制更新
     * descInfo :
     * fileUrl : 版本更新地址
     */
    private String versionCode;
    /**
     * isForce is a String, so callers compare it with "true" rather than reading a boolean.
     */
    private String isForce;
    private String descInfo;
    private String fileUrl;


    public String getVersionCode() {
        return versionCode;
    }

    public String getIsForce() {
        return isForce;
    }

    public String getDescInfo() {
        return descInfo;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
