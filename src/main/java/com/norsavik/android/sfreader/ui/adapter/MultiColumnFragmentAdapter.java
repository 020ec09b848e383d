/*
 * Gives a pager one SingleColumnFragment per ColumnBean, titled with the column's name. setData
 * swaps the list, and the generation-based item ids together with POSITION_NONE make the pager
 * drop every existing page and build fresh fragments for the new columns.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norsavik.android.core.model.bean.ColumnBean;
import com.norsavik.android.sfreader.ui.service.SingleColumnFragment;

import java.util.ArrayList;
import java.util.List;

public class MultiColumnFragmentAdapter extends FragmentPagerAdapter {

    private List<ColumnBean> columnBeen = new ArrayList<>();

    // Bumped on each setData so fragments built for an earlier column list are not reused.
    private long dataGeneration = 0;

    public MultiColumnFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<ColumnBean> data) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show up in
        // getCount and getItem.
        this.columnBeen = data;
        dataGeneration++;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The generation goes in the high 32 bits and the position in the low bits. Generation 1,
        // position 2 gives 4294967298, unlike the id 2 used in generation 0.
        return (dataGeneration << 32) + position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so notifyDataSetChanged makes the pager remove all current
        // pages and request them again.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null entry falls back to the base PagerAdapter title.
        if (columnBeen.get(position) != null) {
            return columnBeen.get(position).getName();
        }
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return columnBeen.size();
    }

    public ColumnBean getColumn(int position) {
        if (position >= 0 && position < columnBeen.size()) {
            return columnBeen.get(position);
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return SingleColumnFragment.newInstance(columnBeen.get(position).getId());
    }
}
