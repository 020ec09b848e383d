/*
 * Hosts the two classification tabs in a ViewPager and opens on the tab chosen by its caller.
 * Callers pass the tab index through start or startForResult under the jump_to extra.
 * initActivityData reads it back, falling back to the first tab, and connects a
 * ZQContentClassifyFragmentAdapter to the pager and the TabLayout.
 */
package com.norsavik.android.sfreader.ui.classify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.norsavik.android.core.model.bean.ZQClassifyBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;

import java.util.ArrayList;

public class ZQContentClassifyActivity extends BaseActivity<ZQContentClassifyContract.Presenter> implements
        ZQContentClassifyContract.View {

    public ZQContentClassifyActivity() {
    }

    public static void start(Context contex, int index) {
        Intent intent = new Intent();
        intent.setClass(contex, ZQContentClassifyActivity.class);
        // initActivityData reads the index back under the same jump_to key. The adapter offers two
        // pages, 0 and 1.
        intent.putExtra("jump_to", index);
        contex.startActivity(intent);
    }

    public static void startForResult(Activity activity, int index, int intentCallback) {
        Intent intent = new Intent();
        intent.setClass(activity, ZQContentClassifyActivity.class);
        intent.putExtra("jump_to", index);
        // The request code is passed through unchanged, so the calling activity can match it when
        // the result comes back.
        activity.startActivityForResult(intent, intentCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_conent_classify_activity);
        initActivityData();
    }

    protected void initActivityData() {
        initToolBar(getString(R.string.title_activity_zqcontent_classify));

        int tabIndex = getIntent().getIntExtra("jump_to", 0);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabMain);
        ViewPager view = (ViewPager) findViewById(R.id.pagerMain);
        ZQContentClassifyFragmentAdapter adapter = new ZQContentClassifyFragmentAdapter(getSupportFragmentManager());
        view.setAdapter(adapter);
        tabLayout.setupWithViewPager(view);
        // The second argument asks for a smooth scroll to the requested page.
        view.setCurrentItem(tabIndex, true);
    }

    @Override
    public void onGetClassifyContent(ArrayList<ZQClassifyBean> classifyBeans) {

    }

    @Override
    public void setPresenter() {

    }
}
