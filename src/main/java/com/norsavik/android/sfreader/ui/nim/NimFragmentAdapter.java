/*
 * Provides the two messaging pages: messages at position 0 and contacts at position 1. Each
 * fragment is created on first request and cached in a field. The page count and titles come from
 * the titles array, which is resolved through the application context when the adapter is
 * constructed.
 */
package com.norsavik.android.sfreader.ui.nim;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.ZHDJApplication;

public  class NimFragmentAdapter extends FragmentPagerAdapter {
    private NimMessageFragment nimMessageFragment;
    private NimContractFragment nimContractFragment;
    /**
     * getCount follows this array's length, so each title needs a matching case in getItem. Its
     * order must match the positions in getItem.
     */
    private final String[] titles = new String[]{
            getString(R.string.message_title),
            getString(R.string.contract_title)
    };
    public NimFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The framework asks for a position only when its fragment manager holds no fragment for
        // it. The cached fields return the same instance if it asks again.
        switch (position){
            case 0 :
                if (nimMessageFragment==null){
                    nimMessageFragment = NimMessageFragment.newInstance();
                }
                return nimMessageFragment;
            case 1 :
                if (nimContractFragment==null){
                    nimContractFragment = NimContractFragment.newInstance();
                }
                return nimContractFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // An out-of-range position, for example 2 or -1, gets an empty title instead of an
        // exception.
        if (position >= 0 && position < titles.length) {
            return titles[position];
        } else {
            return "";
        }
    }

    /**
     * Uses the application instance rather than a passed-in Context, so the adapter can resolve
     * strings during field initialization.
     */
    public String getString(int id){
        return ZHDJApplication.getInstance().getApplicationContext().getString(id);
    }
}
