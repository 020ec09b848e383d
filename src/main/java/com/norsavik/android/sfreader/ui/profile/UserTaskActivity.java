/*
 * Shows the user's study tasks with a total count. A swipe asks the presenter to refresh and
 * scrolling asks for the next page. displayTask hides the empty page, shows the total, and
 * replaces data on page 1 or appends on later pages; noData shows the empty page with a reload
 * button.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.StudyTaskBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.UserTaskAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;

import java.util.List;

public class UserTaskActivity extends BaseActivity<UserTaskContract.Presenter> implements UserTaskContract.View, RefreshRecyclerView.RefreshListener {
    private RefreshRecyclerView mList;
    private UserTaskAdapter mAdapter;
    private TextView mTaskCount;
    private View emptyPage;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UserTaskActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_task);

        initView();
        initActivityData();
    }

    private void initView() {
        mTaskCount = findViewById(R.id.tv_taskCount);
        mList = findViewById(R.id.list);
        emptyPage = findViewById(R.id.rl_empty_page);

        mAdapter = new UserTaskAdapter(this);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mList.setAdapter(mAdapter);
        mList.enableLoadMore(true);
        mList.addItemDecoration(new DividerItemDecoration(this));
        mList.setRefreshListener(this);
        mList.startSwipeAfterViewCreate();
    }

    private void initActivityData() {
        initToolBar(getString(R.string.studytask_string));
    }

    @Override
    public void setPresenter() {
        presenter = new UserTaskPresenter();
    }

    @Override
    public void onSwipeRefresh() {
        presenter.refreshTaskList();
    }

    @Override
    public void onLoadMore() {
        presenter.getUserTask();
    }

    @Override
    public void displayTask(List<StudyTaskBean> list, int total, int currentPage, boolean loadMore) {
        emptyPage.setVisibility(View.GONE);

        // Shows the total reported by the presenter, not the number of rows loaded so far.
        mTaskCount.setText(String.valueOf(total));
        // Page 1 replaces the list and later pages are appended.
        if (currentPage == 1) {
            mAdapter.updateData(list);
        } else {
            mAdapter.addData(list);
        }

        mList.notifySwipeFinish();
        mList.enableLoadMore(loadMore);
        mList.notifyDataSetChanged();
    }


    @Override
    public void noData() {
        emptyPage.setVisibility(View.VISIBLE);

        // The listener is set again on each noData call; reload turns paging back on and restarts
        // the swipe, and the empty page stays until displayTask hides it.
        findViewById(R.id.btn_reload).setOnClickListener((View view) -> {
            mList.enableLoadMore(true);
            mList.startSwipeAfterViewCreate();
        });

        mList.notifySwipeFinish();
        // Load-more stays off while the empty page is showing.
        mList.enableLoadMore(false);
    }
}
