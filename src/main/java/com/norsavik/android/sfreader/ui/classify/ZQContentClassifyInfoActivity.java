/*
 * Shows the sub-categories of one chosen category as scrollable tabs. start passes the
 * ZQClassifyBean as a serializable extra. initActivityData reads it, uses its name as the toolbar
 * title and asks the presenter for its content. onGetClassifyContent then fills the adapter and
 * connects the pager and the tabs.
 */
package com.norsavik.android.sfreader.ui.classify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.norsavik.android.core.model.bean.ZQClassifyBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;

import java.util.ArrayList;

public class ZQContentClassifyInfoActivity extends BaseActivity<ZQContentClassifyPresenter> implements
        ZQContentClassifyContract.View {

    ZQClassifyBean mClassifyInputBean;
    ZQContentClassifyInfoFragmentAdapter mClassifyInfoFragmentAdapter;


    public ZQContentClassifyInfoActivity() {
    }

    public static void start(Context contex, ZQClassifyBean classifyBean) {
        Intent intent = new Intent();
        intent.setClass(contex, ZQContentClassifyInfoActivity.class);
        intent.putExtra("classify_bean", classifyBean);
        contex.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_conent_classify_info_activity);
        initActivityData();
    }

    protected void initActivityData() {
        // The classify_bean extra is required, because its name, id and isMusic are read straight
        // away.
        mClassifyInputBean = (ZQClassifyBean) getIntent().getSerializableExtra("classify_bean");
        initToolBar(mClassifyInputBean.name);
        mClassifyInfoFragmentAdapter = new ZQContentClassifyInfoFragmentAdapter(getSupportFragmentManager());
        // The type is 2 for music categories and 1 otherwise, following the flag the caller set
        // before start.
        presenter.getClassifyContent(mClassifyInputBean.id, mClassifyInputBean.isMusic ? 2 : 1);
    }

    @Override
    public void setPresenter() {
        presenter = new ZQContentClassifyPresenter();
    }

    @Override
    public void onGetClassifyContent(ArrayList<ZQClassifyBean> classifyInfoBeens) {
        if (classifyInfoBeens != null && classifyInfoBeens.size() > 0) {

            // Each child copies the parent's isMusic flag before it goes into the adapter.
            for (int i = 0; i < classifyInfoBeens.size(); i++){
                classifyInfoBeens.get(i).isMusic = mClassifyInputBean.isMusic;
            }
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabInfo);
            ViewPager view = (ViewPager) findViewById(R.id.pagerInfo);
            mClassifyInfoFragmentAdapter.setClassifyInfo(classifyInfoBeens);
            // The adapter is attached only once data arrives, so the pager stays empty until then.
            // MODE_SCROLLABLE lets many child tabs fit on screen.
            view.setAdapter(mClassifyInfoFragmentAdapter);
            tabLayout.setupWithViewPager(view);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else{
                showToast("没有获取到分类数据");
        }
    }
}
