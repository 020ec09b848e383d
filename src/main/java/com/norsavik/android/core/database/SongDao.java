/*
 * Stores Song beans in table_song, writing every field to a column of the same meaning and reading
 * them back by column name. A write is an upsert: it updates by song_id and inserts only when no
 * row changed. Reads return lists ordered by download_date, oldest first, and always close their
 * cursor. createTable and createIndex only return SQL text and run nothing themselves.
 */
package com.norsavik.android.core.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norsavik.android.core.model.bean.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded audio chapters (table_song): one row per song id, with its download state
 * (0 none, 1 done, 2 queued, 3 paused) and local path.
 */
public class SongDao extends BaseDao {

    private static final String TABLE = "table_song";

    /**
     * song_id is the primary key, so there is at most one row per song. The DEFAULT 0 columns only
     * matter for inserts that omit them, because insertOrUpdateSong always puts all 14 columns.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "song_id BIGINT PRIMARY KEY, "
                + "album_id BIGINT DEFAULT 0, "
                + "album_name VARCHAR(256), "
                + "title VARCHAR(256), "
                + "artist_name VARCHAR(128), "
                + "cover_url VARCHAR(512), "
                + "url VARCHAR(512), "
                + "path VARCHAR(512), "
                + "quality VARCHAR(32), "
                + "track_number INTEGER DEFAULT 0, "
                + "size BIGINT DEFAULT 0, "
                + "duration INTEGER DEFAULT 0, "
                + "download INTEGER DEFAULT 0, "
                + "download_date BIGINT DEFAULT 0"
                + ");";
    }

    public static String createIndex() {
        // The index leads with album_id and then download, matching lookups of one album's songs
        // in a given download state.
        return "CREATE INDEX IF NOT EXISTS index_song_album ON " + TABLE + " (album_id, download);";
    }

    public List<Song> queryAll() {
        return toSongs(query(TABLE, null, null, null, null, null, "download_date ASC"));
    }

    /**
     * The download state goes in as a bound argument. For example, 2 returns the waiting queue in
     * date order. A state no row has gives an empty list.
     */
    public List<Song> queryDownloadList(int download) {
        return toSongs(query(TABLE, null, "download = ?", new String[]{String.valueOf(download)},
                null, null, "download_date ASC"));
    }

    public void insertOrUpdateSong(Song song) {
        ContentValues values = new ContentValues();
        values.put("song_id", song.getId());
        values.put("album_id", song.getAlbumId());
        values.put("album_name", song.getAlbumName());
        values.put("title", song.getTitle());
        values.put("artist_name", song.getArtistName());
        values.put("cover_url", song.getCoverUrl());
        values.put("url", song.getUrl());
        values.put("path", song.getPath());
        values.put("quality", song.getQuality());
        values.put("track_number", song.getTrackNumber());
        values.put("size", song.getSize());
        values.put("duration", song.getDuration());
        values.put("download", song.getDownload());
        values.put("download_date", song.getDate());
        // update returns the number of rows changed. A result of 0 means no row has this id yet,
        // so the same values are inserted. Example: the first call for id 42 changes nothing and
        // inserts a row. A second call overwrites all columns of that row.
        if (update(TABLE, values, "song_id = ?", new String[]{String.valueOf(song.getId())}) <= 0) {
            insert(TABLE, null, values);
        }
    }

    public void deleteSong(Song song) {
        // Removes only the table row. No file on disk is touched here.
        delete(TABLE, "song_id = ?", new String[]{String.valueOf(song.getId())});
    }

    /**
     * Consumes the cursor and closes it in finally, so the caller must not use it afterwards.
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and the cursor
     * still gets closed.
     */
    private List<Song> toSongs(Cursor cursor) {
        List<Song> songs = new ArrayList<>();
        try {
            // The cursor starts before the first row, so an empty result yields an empty list,
            // never null.
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.setId(cursor.getLong(cursor.getColumnIndexOrThrow("song_id")));
                song.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow("album_id")));
                song.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("album_name")));
                song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                song.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("artist_name")));
                song.setCoverUrl(cursor.getString(cursor.getColumnIndexOrThrow("cover_url")));
                song.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                song.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                song.setQuality(cursor.getString(cursor.getColumnIndexOrThrow("quality")));
                song.setTrackNumber(cursor.getInt(cursor.getColumnIndexOrThrow("track_number")));
                song.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
                song.setDownload(cursor.getInt(cursor.getColumnIndexOrThrow("download")));
                song.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("download_date")));
                songs.add(song);
            }
        } finally {
            cursor.close();
        }
        return songs;
    }
}
