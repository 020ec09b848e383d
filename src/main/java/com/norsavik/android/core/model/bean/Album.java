/*
 * Holds one audio book: its book fields, its chapter list and a saved playback point made of song
 * id, index and position. newAlbum builds one from a song list, taking the book fields from a
 * single song. setSongList recounts songCount and drops the cached MusicPlaylist. getMusicPlaylist
 * then rebuilds that playlist lazily from the current list and this album.
 */
package com.norsavik.android.core.model.bean;

import java.util.List;

/**
 * 音频专辑：书籍信息、章节列表及播放记录
 */
public class Album {

    private long id;
    private String title;
    private String cover;
    private String artistName;
    private String artistName2;
    /**
     * 播放记录的章节id，-1 为无记录
     */
    private long songId = -1;
    private int songIndex;
    private int songCount;
    /**
     * 播放记录的进度，毫秒
     */
    private int position;
    private List<Song> songList;
    private MusicPlaylist musicPlaylist;

    /**
     * An album over the given songs, its book fields taken from the song at index; null without
     * songs.
     */
    public static Album newAlbum(List<Song> songs, int index) {
        // Null or empty input gives null rather than an empty album, so callers must check the
        // result.
        if (songs == null || songs.isEmpty()) {
            return null;
        }
        // An index outside the list falls back to the first song for the book fields. For example,
        // index 5 on a list of 3 songs reads song 0.
        Song song = songs.get(index >= 0 && index < songs.size() ? index : 0);
        Album album = new Album();
        album.setId(song.getAlbumId());
        album.setTitle(song.getAlbumName());
        album.setCover(song.getCoverUrl());
        album.setArtistName(song.getArtistName());
        album.setSongList(songs);
        album.setSongIndex(index);
        return album;
    }

    /**
     * The album's one playlist, so the song it plays stays current; made again when the song list
     * is set.
     */
    public MusicPlaylist getMusicPlaylist() {
        // The playlist is built on first request, not in setSongList, so repeated list changes
        // cost nothing until a playlist is asked for.
        if (musicPlaylist == null) {
            musicPlaylist = new MusicPlaylist(songList, this);
        }
        return musicPlaylist;
    }

    public int getPosition(Song song) {
        // indexOf relies on Song.equals, which compares ids only, so another Song object with the
        // same id is found. The result is -1 when the song is absent or there is no list. This is
        // unrelated to getPosition(), which is the saved progress in milliseconds.
        return songList == null ? -1 : songList.indexOf(song);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistName2() {
        return artistName2;
    }

    public void setArtistName2(String artistName2) {
        this.artistName2 = artistName2;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public int getSongIndex() {
        return songIndex;
    }

    public void setSongIndex(int songIndex) {
        this.songIndex = songIndex;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<Song> getSongList() {
        return songList;
    }

    public void setSongList(List<Song> songList) {
        this.songList = songList;
        // songCount is taken from the list at set time. Later adds or removes on the same list
        // object do not change it.
        this.songCount = songList == null ? 0 : songList.size();
        this.musicPlaylist = null;
    }
}
