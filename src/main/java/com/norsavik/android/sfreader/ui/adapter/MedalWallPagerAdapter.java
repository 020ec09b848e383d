/*
 * Pages through MedalWallView instances appended with addWallView, using each view itself as its
 * page key.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.sfreader.ui.widgets.MedalWallView;

import java.util.ArrayList;
import java.util.List;

public class MedalWallPagerAdapter extends PagerAdapter {


    /**
     * Views stay in this list after their page is destroyed, so the same view is added back when
     * that page is needed again.
     */
    private List<MedalWallView> list;

    public MedalWallPagerAdapter() {
        list = new ArrayList<>();
    }

    public void addWallView(MedalWallView view) {
        list.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is both added to the container and returned as the key that isViewFromObject
        // compares by identity.
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
