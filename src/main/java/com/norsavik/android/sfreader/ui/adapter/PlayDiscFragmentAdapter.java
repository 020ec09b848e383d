/*
 * Pages through one disc fragment per song, each built from that song's cover URL. The constructor
 * seeds the list with one empty Song, so the pager has a page before setData supplies the real
 * list.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norsavik.android.core.model.bean.Song;
import com.norsavik.android.sfreader.ui.media.PlayerDiscFragment;

import java.util.ArrayList;
import java.util.List;

public class PlayDiscFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Song> songList;

    public PlayDiscFragmentAdapter(FragmentManager fm) {
        super(fm);
        songList = new ArrayList<>();
        songList.add(new Song());
    }

    public void setData(List<Song> data) {
        // Keeps the caller's list itself, so later changes to that list change the pages.
        songList = data;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return PlayerDiscFragment.newInstance(songList.get(position).getCoverUrl());
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
