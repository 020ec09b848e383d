/*
 * Shows the users matching a keyword passed in the intent and opens a user's profile on tap.
 * onCreate reads the keyword and a ContactSelectActivity option from the intent, builds the
 * adapter over listData and asks the presenter to load results. The presenter answers through
 * onUserListData, which refills listData and attaches the adapter. The static mContext holds the
 * current activity so the adapter constructor can use it, and onDestroy clears it only if it still
 * points at this instance.
 */
package com.netease.nim.uikit.contact_selector.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.sfreader.nim.activity.ContactSelectActivity;
import com.norsavik.android.sfreader.nim.activity.ZQNimUserProfileActivity;
import com.norsavik.android.sfreader.nim.contracts.NimSearchUserListContract;
import com.norsavik.android.sfreader.nim.presenters.NimSearchUserListPresenter;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewHolder;
import com.netease.nim.uikit.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NimContactSearchResultActivity extends BaseActivity<NimSearchUserListPresenter> implements NimSearchUserListContract.View {

    private HashSet<String> intentSelects = new HashSet<>();
    private HashSet<String> selects = new HashSet<>();
    private ContactSelectActivity.Option option;
    /**
     * Shared by all instances; set in onCreate before the adapter is built, because the adapter
     * constructor reads it.
     */
    static Context mContext;
    private RefreshRecyclerView refreshView;
    private NimContactSearchResultAdapter searchResultAdapter;
    private String keyword;
    private List<NimUserInfo> listData = new ArrayList<NimUserInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search_recycleview);
        initToolBar(getResources().getString(R.string.search_activity_title));
        // Null if the starting intent carried no such extra.
        option = (ContactSelectActivity.Option) getIntent().getSerializableExtra("EXTRA_DATA");
        // Must come before the adapter is created below, or the adapter would receive a null or
        // stale context.
        mContext = this;
        refreshView = findViewById(R.id.recyclerview);
        searchResultAdapter = new NimContactSearchResultAdapter();
        keyword = getIntent().getStringExtra("key");

        // An empty or missing keyword only shows a toast; the search below still runs with it.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "无效的搜索词", Toast.LENGTH_SHORT).show();
        }

        presenter.refreshUserListData(keyword);
    }

    @Override
    public void setPresenter() {
        presenter = new NimSearchUserListPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If a newer instance has already replaced mContext, it is left untouched.
        if (mContext == this) {
            mContext = null;
        }
    }

    @Override
    public void onUserListData(List<NimUserInfo> userInfoList, int pageType, boolean isFullPage) {
        // Copies the new results into the list the adapter holds. The adapter is attached to the
        // view only once results arrive.
        listData.clear();
        // pageType and isFullPage are ignored, so each response replaces the whole list rather
        // than appending a page.
        listData.addAll(userInfoList);
        refreshView.setAdapter(searchResultAdapter);
    }

    /**
     * 搜索结果适配器
     */
    class NimContactSearchResultAdapter extends ZQRecyclerViewAdapter<NimUserInfo> {

        NimContactSearchResultAdapter() {
            // Gets listData itself, so clearing and refilling that field changes what this adapter
            // shows.
            super(mContext, listData,
                    R.layout.body_notice_list_item
            );
        }

        @Override
        protected void onBindData(ZQRecyclerViewHolder holder, int position, NimUserInfo item) {
            // The avatar is loaded asynchronously, and only when the user has a non-empty head
            // URL.
            if (!TextUtils.isEmpty(item.getUserHead())) {
                holder.setImageBitmapAsync(R.id.userIcon, item.getUserHead());
            }
            // Users without a name are shown by mobile number instead.
            if (!TextUtils.isEmpty(item.getUserName())) {
                holder.setText(R.id.userName, item.getUserName());
            } else {
                holder.setText(R.id.userName, item.getMobile());
            }
            holder.setText(R.id.userDepartment, item.getDepartmentalName());

            // A new listener replaces the old one on each bind, so a recycled row opens the
            // profile of the item it now shows.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到用户资料
                    ZQNimUserProfileActivity.start(NimContactSearchResultActivity.this, item.getAccId());
                }
            });
        }
    }
}
