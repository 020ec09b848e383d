package com.norsavik.android.core.model.bean;

/**
 * 用户行为实体类
 */

public class UserActionBean {

    /**
     * actionId : 行为ID
     * actionName : 行为名称
     * actionParams : 行为参数
     */

    public long actionId;
    /**
     * No initializers, so the strings stay null and actionId 0 until assigned.
     */
    public String actionName;
    public String actionParams;
}
