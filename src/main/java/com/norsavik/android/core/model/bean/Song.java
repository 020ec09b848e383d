/*
 * Holds one audio chapter together with its download state and local file. getDownloadPath derives
 * the file location from the album and song ids. getUri chooses the playback source from the
 * download state. Equality and hashing use only id, so lists, indexOf and hash sets treat two Song
 * objects with the same id as one chapter, whatever their other fields.
 */
package com.norsavik.android.core.model.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.norsavik.android.core.utils.FileUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 音频章节
 */
public class Song implements Serializable {

    private long id;
    private long albumId;
    private String albumName;
    private String title;
    private String artistName;
    private String coverUrl;
    private String url;
    private String path;
    private String quality;
    private int trackNumber;
    private long size;
    /**
     * 时长，毫秒
     */
    private int duration;
    /**
     * 下载状态：0 未下载，1 已下载，2 等待下载，3 暂停
     */
    private int download;
    /**
     * Stored as download_date, which orders the lists SongDao returns.
     */
    private long date;

    public Song() {
    }

    /**
     * 下载保存路径：下载目录/专辑id/章节id.mp3
     */
    public String getDownloadPath() {
        // Example: album 7, song 42 gives the download dir, then 7, then 42.mp3. Only the download
        // dir itself is created by FileUtils, not the album folder.
        return FileUtils.getDownloadDir() + File.separator + albumId + File.separator + id + ".mp3";
    }

    /**
     * A downloaded song plays from its file, any other from its url.
     */
    public Uri getUri() {
        // A song marked downloaded but with an empty path still plays from its url.
        if (download == 1 && !TextUtils.isEmpty(path)) {
            return Uri.fromFile(new File(path));
        }
        // A null url gives an empty Uri rather than null.
        return Uri.parse(url == null ? "" : url);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false.
        return o instanceof Song && ((Song) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does. This keeps hashCode
        // consistent with the id-only equals.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
