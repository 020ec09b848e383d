/*
 * Supplies four main pages: bookstore, service, IM and profile. Each fragment is created on first
 * request and kept in a field, so repeated getItem calls return the same instance. Titles come
 * from string resources read through the application's context, and their count also fixes the
 * page count.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ZHDJApplication;
import com.norsavik.android.sfreader.ui.bookstore.BookstoreFragment;
import com.norsavik.android.sfreader.ui.nim.NimFragment;
import com.norsavik.android.sfreader.ui.profile.ProfileFragment;
import com.norsavik.android.sfreader.ui.service.ServiceFragment;

/**
 * Fragment Adapter
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Filled when the adapter is constructed, so ZHDJApplication.getInstance() must already return
     * the running application at that point. Its four entries set getCount.
     */
    private final String[] titles = {getString(R.string.main_page_bookstore),
            getString(R.string.main_page_service), getString(R.string.main_page_im), getString(R.string.main_page_profile)};

    private BookstoreFragment bookstoreFragment;
    private ServiceFragment serviceFragment;
    private NimFragment nimFragment;
    private ProfileFragment profileFragment;

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Reads strings through the application context, so the field initializer above needs no
     * context passed in.
     */
    public String getString(int id) {
        return ZHDJApplication.getInstance().getApplicationContext().getString(id);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 map to the four fragments in the same order as titles; any other
        // position returns null.
        switch (position) {
            case 0:
                if (bookstoreFragment == null) {
                    bookstoreFragment = BookstoreFragment.newInstance();
                }
                return bookstoreFragment;
            case 1:
                if (serviceFragment == null) {
                    serviceFragment = ServiceFragment.newInstance();
                }
                return serviceFragment;
            case 2:
                if (nimFragment == null) {
                    nimFragment = NimFragment.newInstance();
                }
                return nimFragment;
            case 3:
                if (profileFragment == null) {
                    profileFragment = ProfileFragment.newInstance();
                }
                return profileFragment;
            default:
        }
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions get an empty title rather than an exception.
        if (position >= 0 && position < titles.length) {
            return titles[position];
        }
        return "";
    }
}
