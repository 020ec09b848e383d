/*
 * Groups the chapters of one volume under its id and name. Each BookChapterBean in volumeList also
 * carries its own volumeId and volumeName, which nothing here keeps in step with this object's
 * fields.
 */
package com.norsavik.android.core.model.bean;

import java.util.List;

/**
 * 卷：卷id、卷名及其章节
 */
public class VolumeChapterBean {

    private String volumeId;
    private String volumeName;
    private List<BookChapterBean> volumeList;

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    public List<BookChapterBean> getVolumeList() {
        return volumeList;
    }

    public void setVolumeList(List<BookChapterBean> volumeList) {
        this.volumeList = volumeList;
    }
}
