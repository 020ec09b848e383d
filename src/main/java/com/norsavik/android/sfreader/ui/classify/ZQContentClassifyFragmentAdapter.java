/*
 * Supplies the two pages of the classification pager, books at position 0 and music at position 1.
 * Each fragment is created the first time it is requested and then reused, and the tab titles come
 * from string resources.
 */
package com.norsavik.android.sfreader.ui.classify;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ZHDJApplication;

public class ZQContentClassifyFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Filled during instance initialization through getString, which reads resources from the
     * application singleton rather than from a passed-in context. Its length fixes the page count
     * at two.
     */
    private final String[] titles = {
            getString(R.string.book_classify_title),
            getString(R.string.music_classify_title)
    };

    private ZQContentClassifyBookFragment mBookFragment;
    private ZQContentClassifyMusicFragment mMusicFragment;

    public ZQContentClassifyFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                if (mBookFragment == null) {
                    mBookFragment = ZQContentClassifyBookFragment.newInstance();
                }
                return mBookFragment;
            case 1:
                if (mMusicFragment == null) {
                    mMusicFragment = ZQContentClassifyMusicFragment.newInstance();
                }
                return mMusicFragment;
        }
        // Positions other than 0 and 1 return null; getCount keeps the pager within that range.
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position >= 0 && position < titles.length) {
            return titles[position];
        }
        return "";
    }

    public String getString(int id) {
        return ZHDJApplication.getInstance().getApplicationContext().getString(id);
    }
}
