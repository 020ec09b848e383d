/*
 * News item: id, title, source, modify time and body text.
 */
package com.norsavik.android.core.model.bean;

public class ZQEnterpriseNewsBean {

    public long id;

    public String title;

    public String fromSource;

    public String modifyTime;

    public String infoContent;

}
