/*
 * Receives the song each new playback starts with, and every playback state published.
 */
package com.norsavik.android.sfreader.music;

import android.support.v4.media.session.PlaybackStateCompat;

import com.norsavik.android.core.model.bean.Song;

public interface OnSongChangedListener {
    void onSongChanged(Song song);
    void onPlayBackStateChanged(PlaybackStateCompat state);
}
