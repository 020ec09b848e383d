/*
 * Shows a paged, pull-to-refresh list of service items for one app id, and decides which screen
 * opens when an app is launched. startWithApplicationInfo either maps an app id to a dedicated
 * screen or falls through to start, which opens this activity with the id and name as extras.
 * initActivityData reads those extras and wires the RefreshRecyclerView to an adapter backed by
 * mServiceInfoItemList. The activity is the list's refresh listener: onSwipeRefresh and onLoadMore
 * ask the presenter for pages of 15, and onGetServiceInfoData merges each page, switches between
 * list and empty view, and tells the list whether more pages exist. dispatchServiceInfoItemClick
 * is a static router that opens a detail screen for one item according to its content type.
 */
package com.norsavik.android.sfreader.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.bean.ServiceInfoBean;
import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.nim.activity.ZQNimGroupActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimTeamListActivity;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.bookstore.AudioDetailActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;
import com.norsavik.android.sfreader.ui.classify.ZQContentClassifyActivity;
import com.norsavik.android.sfreader.ui.cloudfile.CloudFileActivity;
import com.norsavik.android.sfreader.ui.news.EnterpriseNewsActivity;
import com.norsavik.android.sfreader.ui.party.PartyClassActivity;
import com.norsavik.android.sfreader.ui.party.PartyFeeActivity;
import com.norsavik.android.sfreader.ui.party.PartyNewsActivity;
import com.norsavik.android.sfreader.ui.task.ContentTaskActivity;
import com.norsavik.android.sfreader.ui.video.VideoPlayDetailActivity;
import com.norsavik.android.sfreader.ui.widgets.ServiceColumnView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewHolder;

import java.util.ArrayList;

/**
 * Activity - 应用服务
 */
public class ZQServiceInfoActivity extends BaseActivity<ServiceInfoPresenter> implements ServiceInfoContract.View, RefreshRecyclerView.RefreshListener {
    Context mContext;
    ArrayList<ServiceInfoBean> mServiceInfoItemList = new ArrayList<>();
    /**
     * One-based page number for the next request; onSwipeRefresh resets it to 1, onLoadMore
     * advances it, and onGetServiceInfoData treats the value 1 as a signal to replace the list
     * instead of appending.
     */
    int mCurrentServiceInfoPageStart = 1;
    //RecyclerView
    RefreshRecyclerView mRefreshRecyclerView;
    ServiceInfoRecyclerViewDataAdapter mServiceInfoRecyclerViewDataAdapter;
    String mAppName;
    int mAppId;
    LinearLayout serviceInfoEmptyView;

    /**
     * With permissionType 2 each app id from 1 to 8 opens its own screen, e.g. (ctx, 4, 2, name)
     * opens the content classify screen with argument 1, while any other id opens nothing; every
     * other permissionType opens this list through start.
     */
    public static void startWithApplicationInfo(Context context, int appId, int permissionType, String appName) {
        if (2 == permissionType) {

            if (2 == appId) {
                ZQNimTeamListActivity.start(context, 131074);
            } else if (1 == appId) {
                ZQNimGroupActivity.start(context, 3, "");
            } else if (5 == appId) {
                PartyClassActivity.start(context, appName);
            } else if (3 == appId) {
                ZQContentClassifyActivity.start(context, 0); // 图书
            } else if (4 == appId) {
                ZQContentClassifyActivity.start(context, 1); // 音频
            } else if (6 == appId) {
                ContentTaskActivity.start(context);
            } else if (7 == appId) {
                PartyNewsActivity.start(context, appName);
            } else if (8 == appId) {
                PartyFeeActivity.start(context, appName);
            }

        } else {

            start(context
                    , appId
                    , appName);

        }
    }

    /**
     * The extra keys "appId" and "appName" must match the keys read back in initActivityData.
     */
    public static void start(Context context, int appId, String appName) {
        Intent intentServiceInfo = new Intent();
        intentServiceInfo.putExtra("appId", appId);
        intentServiceInfo.putExtra("appName", appName);
        intentServiceInfo.setClass(context, ZQServiceInfoActivity.class);
        context.startActivity(intentServiceInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sf_activity_service_info);

        initActivityData();

    }

    protected void initActivityData() {

        mContext = this;

        Intent intent = this.getIntent();
        // A missing id reads as 0 and is still sent to the presenter as the app id.
        mAppId = intent.getIntExtra("appId", 0);
        mAppName = intent.getStringExtra("appName");
        initToolBar(mAppName);

        serviceInfoEmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mRefreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.recycler_view);
        mServiceInfoRecyclerViewDataAdapter = new ServiceInfoRecyclerViewDataAdapter();
        // Registering the activity as listener routes swipe and load-more gestures into
        // onSwipeRefresh and onLoadMore, the only places that request data.
        mRefreshRecyclerView.setRefreshListener(this);
        mRefreshRecyclerView.enableSwipeRefresh(true);
        mRefreshRecyclerView.enableLoadMore(true);
        mRefreshRecyclerView.setAdapter(mServiceInfoRecyclerViewDataAdapter);
        mRefreshRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRefreshRecyclerView.startSwipeAfterViewCreate();
    }

    @Override
    public void onSwipeRefresh() {
        // Resetting to 1 makes the coming response clear the adapter, so a refresh replaces the
        // list rather than duplicating rows.
        mCurrentServiceInfoPageStart = 1;
        presenter.getServiceInfoData(mAppId, mCurrentServiceInfoPageStart, 15);
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request, so the response handler sees the page it
        // asked for.
        mCurrentServiceInfoPageStart += 1;
        presenter.getServiceInfoData(mAppId, mCurrentServiceInfoPageStart, 15);
    }

    @Override
    public void setPresenter() {
        presenter = new ServiceInfoPresenter();
    }

    @Override
    public void onGetServiceInfoData(PageDataBean<ServiceInfoBean> pageDataBean) {
        // A null, row-less or empty page takes the else branch whatever the page number, so it
        // shows the empty view and hides the list even after earlier pages were loaded.
        if (null != pageDataBean && null != pageDataBean.getRows()
                && pageDataBean.getRows().size() > 0) {
            // Only the first page clears old rows; later pages append to them.
            if (1 == mCurrentServiceInfoPageStart) {
                mServiceInfoRecyclerViewDataAdapter.clear();
            }
            serviceInfoEmptyView.setVisibility(View.GONE);
            mRefreshRecyclerView.setVisibility(View.VISIBLE);
            mServiceInfoRecyclerViewDataAdapter.addAll(pageDataBean.getRows());
            mRefreshRecyclerView.notifyDataSetChanged();
            // Load-more stays enabled while fewer rows are held than the server total: with total
            // 32 and pages of 15, after page 2 the adapter holds 30 < 32, so more is allowed; page
            // 3 adds 2, giving 32 >= 32, which disables it.
            if (mServiceInfoRecyclerViewDataAdapter.getItemCount() >= pageDataBean.getTotal()) {
                mRefreshRecyclerView.notifyLoadMoreFinish(false);
            } else {
                mRefreshRecyclerView.notifyLoadMoreFinish(true);
            }
        } else {
            serviceInfoEmptyView.setVisibility(View.VISIBLE);
            mRefreshRecyclerView.setVisibility(View.GONE);
        }
        // Called on both branches so the refresh indicator always stops, whether rows arrived or
        // not.
        mRefreshRecyclerView.notifySwipeFinish();
    }

    /**
     * Built in initActivityData after mContext is assigned, because the constructor passes
     * mContext and the shared mServiceInfoItemList to the base adapter; building it earlier would
     * hand over a null context.
     */
    protected class ServiceInfoRecyclerViewDataAdapter extends ZQRecyclerViewAdapter<ServiceInfoBean> {

        ServiceInfoRecyclerViewDataAdapter() {
            super(mContext
                    , mServiceInfoItemList
                    , R.layout.id_service_column_view);
        }

        @Override
        protected void onBindData(
                ZQRecyclerViewHolder holder
                , int position
                , ServiceInfoBean item) {
            // Rendering of each row is left to ServiceColumnView, which receives the whole item.
            ServiceColumnView serviceInfoItemView = (ServiceColumnView) holder.getView(R.id.service_info_item_v);
            serviceInfoItemView.attachObjEvent(item);

        }
    }

    /**
     * contentType is a string parsed with Integer.parseInt, so a non-numeric or null value throws
     * NumberFormatException; types 1 and 7 open book detail, 2 news, 3 video, 4 cloud file, and
     * any other type opens nothing.
     */
    public static void dispatchServiceInfoItemClick(Context context, ServiceInfoBean serviceInfoBean) {

        int contentType = Integer.parseInt(serviceInfoBean.contentInfo.contentType);
        if (1 == contentType) {

            // For type 1 a bookType of "2", compared ignoring case, opens audio detail instead of
            // book detail; bookType must be non-null here.
            if (0 == serviceInfoBean.contentInfo.bookType.compareToIgnoreCase("2")) {
                AudioDetailActivity.start(context, serviceInfoBean.contentInfo.contentId);
            } else {
                BookDetailActivity.start(context, serviceInfoBean.contentInfo.contentId);
            }

        } else if (7 == contentType) {

            BookDetailActivity.start(context, serviceInfoBean.contentInfo.contentId);

        } else if (4 == contentType) { //云文件
            CloudFileActivity.start(context, serviceInfoBean.contentInfo.contentId);
        } else if (2 == contentType) { // 新闻
            EnterpriseNewsActivity.start(context, serviceInfoBean.contentInfo.contentId, serviceInfoBean.contentInfo.contentTitle);
        } else if (3 == contentType) {
            VideoPlayDetailActivity.start(context, serviceInfoBean.contentInfo.contentId);
        }
    }

}
