/*
 * Shows the user's messages, starting with those cached in ZQUserMessageDatabase and then asking
 * the presenter for newer ones. The cached list fixes lastTime, the createTime of its first entry,
 * which every request sends. Each response is saved to the database, page 0 is read back, and that
 * list is appended to the adapter. When a fetch fails and nothing is cached, the list is swapped
 * for an empty view. Entry and exit are logged with timestamps.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.database.ZQUserMessageDatabase;
import com.norsavik.android.core.model.bean.UserMessageBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.MyMessageAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class UserMessageActivity extends BaseActivity<UserMessagePresenter> implements UserMessageContract.View

        ,RefreshRecyclerView.RefreshListener{


    private MyMessageAdapter mAdapter;
    private RefreshRecyclerView refreshLayout;
    private LinearLayout messageEmptyView;

    /**
     * The messages last read from the database; errorData checks it to decide whether the empty
     * view is needed.
     */
    private ArrayList<UserMessageBean> oldList;
    /**
     * Set only in initActivityData, so every request this screen makes reuses the same value.
     */
    private String lastTime;

    public static void start(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, UserMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usermessage);
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_MyMessage_In, UserAction.TimeStamp + System.currentTimeMillis());
        // initActivityData must run first, because initView seeds the adapter from oldList.
        initActivityData();
        initView();
    }

    private void initView(){
        messageEmptyView = findViewById(R.id.tv_message_empty);
        refreshLayout = findViewById(R.id.recyclerView);
        mAdapter = new MyMessageAdapter(this);
        refreshLayout.setLayoutManager(new LinearLayoutManager(this));
        // Cached messages are shown straight away so the screen has content before the network
        // answers.
        if (oldList != null && oldList.size() > 0) {
            mAdapter.addData(oldList);
        }
        refreshLayout.setAdapter(mAdapter);
        refreshLayout.addItemDecoration(new DividerItemDecoration(this));
        refreshLayout.enableLoadMore(true);
        refreshLayout.setRefreshListener(this);
        refreshLayout.startSwipeAfterViewCreate();
    }

    private void initActivityData(){
        initToolBar(getString(R.string.zq_my_message));
        oldList = ZQUserMessageDatabase.findUserMessage(0);
        // With a cache, the createTime string of element 0 is used, such as "1500000000000"; with
        // no cache it is "0", and the presenter then applies its fallback.
        lastTime = (oldList != null && oldList.size() > 0) ? oldList.get(0).getCreateTime() : "0";

    }

    @Override
    public void setPresenter() {
        presenter = new UserMessagePresenter();
    }

    @Override
    public void onSwipeRefresh() {

        // Refresh and load-more send the same request: page 1, size 100, with the unchanged
        // lastTime.
        presenter.getMessageList(lastTime, 1, 100);
    }

    @Override
    public void onLoadMore() {

        presenter.getMessageList(lastTime, 1, 100);
    }

    @Override
    public void onGetMessageList(List<UserMessageBean> beanList) {

        // After any response both indicators stop and load-more is turned off, so later fetches
        // only come from a swipe.
        refreshLayout.notifySwipeFinish();
        refreshLayout.notifyLoadMoreFinish(false);
        refreshLayout.enableLoadMore(false);
        if (beanList == null || beanList.size() < 1) {
            return;
        } else {
            // The first returned item's createTime is stored in global preferences.
            GlobalSharedPreferences.getInstance().setMessageListMessageLastTime(beanList.get(0).getCreateTime());
        }

        // New messages are saved first and page 0 is read back, so the adapter gets the database's
        // merged list rather than the raw response.
        ZQUserMessageDatabase.insertOrUpdateUserMessage(beanList);
        ArrayList<UserMessageBean> userMessageBeanArrayList = ZQUserMessageDatabase.findUserMessage(0);
        oldList = userMessageBeanArrayList;
        mAdapter.addData(userMessageBeanArrayList);
        refreshLayout.notifyDataSetChanged();
    }

    @Override
    public void errorData() {

        refreshLayout.notifySwipeFinish();
        refreshLayout.notifyLoadMoreFinish(false);
        // A failure or an empty page hides the list and shows the empty view only when no cached
        // messages are shown.
        if (oldList == null || oldList.size() < 1) {
            refreshLayout.setVisibility(View.GONE);
            messageEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws both the adapter and the list when the screen comes back.
        mAdapter.notifyDataSetChanged();
        refreshLayout.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_MyMessage_Out, UserAction.TimeStamp + System.currentTimeMillis());
        super.onDestroy();
    }
}
