/*
 * Runs a swipeable intro. Each page is a full-size TextView built in code from the matching
 * entries of the text and colour arrays. The login and enter buttons are shown once the last page
 * is selected. Both buttons start the main screen and finish this one; the login button also opens
 * the login screen.
 */
package com.norsavik.android.sfreader.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;
import com.norsavik.android.sfreader.ui.account.LoginActivity;

/**
 * 引导页：首次启动时翻阅介绍页，最后一页可登录或直接进入
 */
public class GuideActivity extends BaseActivity {

    /**
     * The two arrays are indexed together by page position, so they must stay the same length.
     * getCount reads only PAGE_TEXTS.
     */
    private static final int[] PAGE_TEXTS = {R.string.guide_page_1, R.string.guide_page_2, R.string.guide_page_3};
    private static final int[] PAGE_COLORS = {R.color.guide_page_1, R.color.guide_page_2, R.color.guide_page_3};

    public static void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        View buttons = findViewById(R.id.guide_btn_layout);
        ViewPager viewPager = findViewById(R.id.guide_vp);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_TEXTS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so an identity comparison matches
                // a page to its view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(24);
                page.setTextColor(getResources().getColor(R.color.white));
                page.setBackgroundResource(PAGE_COLORS[position]);
                page.setText(PAGE_TEXTS[position]);
                // The page must be added to the container here, because the pager only keeps track
                // of the returned object.
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that leave the pager's kept range are removed here and built again by
                // instantiateItem when they return.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, only position 2 shows the buttons, and swiping back hides
                // them. Before the first page change, the visibility is whatever the layout sets.
                buttons.setVisibility(position == PAGE_TEXTS.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.guide_login_btn).setOnClickListener(v -> {
            // Main is started first, so the login screen opens above it and main is underneath
            // when login closes.
            ZQMainActivity.start(this);
            LoginActivity.start(this);
            // Finishing takes the guide off the back stack, so Back from main does not return to
            // it.
            finish();
        });
        findViewById(R.id.guide_enter_btn).setOnClickListener(v -> {
            ZQMainActivity.start(this);
            finish();
        });
    }

    @Override
    public void setPresenter() {
    }
}
