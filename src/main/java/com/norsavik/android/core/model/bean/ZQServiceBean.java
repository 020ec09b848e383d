/*
 * A named service category holding its apps, each with an id, type, name and cover.
 */
package com.norsavik.android.core.model.bean;

import java.util.ArrayList;

public class ZQServiceBean {
    public String name; // 分类名称
    /**
     * Starts empty, so it is never null until reassigned.
     */
    public ArrayList<ZQServiceColumnBean> apps = new ArrayList<>();

    public static final class ZQServiceColumnBean {
        public int appId;
        public String appType;
        public String appName;
        public String cover;
    }
}
