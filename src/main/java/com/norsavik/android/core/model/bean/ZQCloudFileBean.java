/*
 * Cloud file record: id, title, modify time, cover and file addresses, and type.
 */
package com.norsavik.android.core.model.bean;

public class ZQCloudFileBean {

    public long id;

    public String title;

    public String modifyTime;

    public String coverUrl;

    public String fileUrl;

    public String originalExt;// 文件类型
}
