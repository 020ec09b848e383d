/*
 * Serializable category record: id, cover address, name and a music flag.
 */
package com.norsavik.android.core.model.bean;

import java.io.Serializable;

public class ZQClassifyBean implements Serializable {
    public long id;
    public String imageUrl; // 封面地址
    public String name; // 分类名称
    public boolean isMusic;
}
