package com.norsavik.android.core.model.bean;

import java.io.Serializable;

public class ZQVideoBean implements Serializable {
    public String cover; // 封面图
    public String name; // 文件名称
    public String sdMp4Url; // 视频流畅
    public String hdMp4Url; // 视频高清
    public String shdMp4Url; // 视频超清
    public String source; // 资源来源
    public String modifyTime; // 修改时间
    public String introduction; // 简介
    public String origUrl; // 原图地址
}
