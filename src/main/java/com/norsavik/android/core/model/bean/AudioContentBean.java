/*
 * Describes one audio chapter: cover, id, total length and a list of alternative audio files that
 * differ by bitrate and size. The chapter and its file entries are both Serializable.
 */
package com.norsavik.android.core.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 音频阅读返回内容实体
 */

public class AudioContentBean implements Serializable {
    private String cover; //章节封面
    private int id; //章节id
    private int length; //章节总时长，秒
    private String name; //章节名
    /**
     * Has no default, so the getter returns null when the list was never filled.
     */
    private List<Audio> audioFileList; //音频列表

    public String getCover() {
        return cover;
    }

    public int getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public List<Audio> getAudioFileList() {
        return audioFileList;
    }

    /**
     * Non-static inner class: each Audio holds a hidden reference to its enclosing
     * AudioContentBean, which Java serialization writes out along with it.
     */
    public class Audio implements Serializable{
        private int kbps; // 音频比特率（参考清晰度）
        private int size; //音频文件大小(单位：kb)
        private String sizeName; //音频文件大小名称
        private String url; //音频地址

        public int getKbps() {
            return kbps;
        }

        public int getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }

        public String getSizeName() {
            return sizeName;
        }

    }

}
