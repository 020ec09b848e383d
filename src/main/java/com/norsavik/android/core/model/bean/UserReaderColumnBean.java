/*
 * Holds one reading-statistics column: description mode, icon URL, read count, read time and type
 * description, all read-only.
 */
package com.norsavik.android.core.model.bean;

public class UserReaderColumnBean {
    private String descMode;
    private String iconUrl;
    private String readCount;
    /**
     * readTime is a boxed Long that can be null, and unboxing a null to long throws.
     */
    private Long readTime;
    private String typeDesc;

    public String getDescMode() {
        return descMode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getReadCount() {
        return readCount;
    }

    public Long getReadTime() {
        return readTime;
    }

    public String getTypeDesc() {
        return typeDesc;
    }
}
