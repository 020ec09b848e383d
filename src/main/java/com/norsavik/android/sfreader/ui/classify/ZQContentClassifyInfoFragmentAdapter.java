/*
 * Feeds a ViewPager with one ZQContentClassifyInfoFragment per category bean and uses each bean's
 * name as the tab title. The list set through setClassifyInfo is stored as given, so it must be
 * set before the pager asks for the count.
 */
package com.norsavik.android.sfreader.ui.classify;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norsavik.android.core.model.bean.ZQClassifyBean;

import java.util.ArrayList;

public class ZQContentClassifyInfoFragmentAdapter extends FragmentStatePagerAdapter
{
    ArrayList<ZQClassifyBean> mClassifyInfoBeans;

    public ZQContentClassifyInfoFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setClassifyInfo(ArrayList<ZQClassifyBean> classifyInfoBeans)
    {
        mClassifyInfoBeans = classifyInfoBeans;
    }
    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment from the bean at this position; the state adapter recreates
        // fragments through this call when needed.
        return ZQContentClassifyInfoFragment.newInstance(mClassifyInfoBeans.get(position));
    }

    @Override
    public int getCount() {
        return mClassifyInfoBeans.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mClassifyInfoBeans.get(position).name;
    }
}
