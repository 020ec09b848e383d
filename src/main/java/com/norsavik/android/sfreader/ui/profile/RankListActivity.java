package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;

/**
 * 排行榜：学分排行与学时排行两个 RankListFragment
 */
public class RankListActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, RankListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);
        initToolBar(R.string.rank_list_title);
        String[] titles = {getString(R.string.rank_list_credit), getString(R.string.rank_list_read_time)};
        ViewPager viewPager = findViewById(R.id.rank_list_vp);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return RankListFragment.getData(position, titles[position]);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.rank_list_tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public void setPresenter() {
    }
}
