/*
 * Browses an organisation's contacts level by level and opens a user's profile on click. Once the
 * views are built, startSwipeAfterViewCreate fires onSwipeRefresh, which asks the presenter for
 * the department list. displayList then loads the users of org 0 through loadOrgUserData, and
 * onUserListDepartmentData replaces the list for page 1 and appends later pages. The orgId field
 * tracks the department whose users are shown, and onLoadMore pages through it. A
 * HierarchyTextView keeps a breadcrumb of opened departments that starts at root id 0; entry and
 * exit times go to the user action database.
 */
package com.norsavik.android.sfreader.nim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.NimOrgInfo;
import com.norsavik.android.core.model.bean.NimUserInfo;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.nim.contracts.NimGroupContract;
import com.norsavik.android.sfreader.nim.presenters.NimGroupPresenter;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.nim.search.NimSearchView;
import com.norsavik.android.sfreader.ui.widgets.HierarchyTextView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;

import java.util.List;

/**
 * 联系人
 */
public class ZQNimGroupActivity extends BaseActivity<NimGroupPresenter> implements ZQNimGroupAdapter.OnNimGroupListener, NimGroupContract.View, RefreshRecyclerView.RefreshListener {

    private RefreshRecyclerView refreshView;

    protected NimSearchView searchView;

    private ZQNimGroupAdapter nimGroupAdapter;

    private HierarchyTextView hierarchyTv;

    /**
     * Id of the department whose users are listed; 0 is the root shown first and the value
     * onLoadMore pages with.
     */
    private int orgId = 0;

    /**
     * The title extra, when non-empty, becomes the toolbar title in initView.
     */
    public static final void start(Context context, int itemTypes, String title) {
        Intent intent = new Intent();
        intent.setClass(context, ZQNimGroupActivity.class);
        intent.putExtra("EXTRA_DATA_ITEM_TYPES", itemTypes);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_nim_activity_group);
        // Logs entry into the contacts screen with a timestamp; onDestroy writes the matching exit
        // record.
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Nim_Contacts_In, UserAction.TimeStamp + System.currentTimeMillis());
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // An absent or empty title falls back to the contact-group string.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("title"))) {
            initToolBar(intent.getStringExtra("title"));
        } else {
            initToolBar(getResources().getString(R.string.nim_contact_group));
        }
        searchView = (NimSearchView) findViewById(R.id.layout_search);
        refreshView = (RefreshRecyclerView) findViewById(R.id.refresh_view);
        nimGroupAdapter = new ZQNimGroupAdapter(this);
        nimGroupAdapter.setListener(this);
        refreshView.setRefreshListener(this);
        refreshView.setViewHolder(LayoutInflater.from(this).inflate(R.layout.srl_progressbar_footer, refreshView, false));
        refreshView.enableSwipeRefresh(true);
        refreshView.setLayoutManager(new LinearLayoutManager(this));
        refreshView.setAdapter(nimGroupAdapter);
        hierarchyTv = (HierarchyTextView) findViewById(R.id.tv_hierarchy);
        // The root floor carries org id 0, matching the first loadOrgUserData(0) call made from
        // displayList.
        hierarchyTv.addLastFloor(new HierarchyTextView.Floor(getResources().getString(R.string.nim_contact_group), 0));
        hierarchyTv.setOnFloorClickListener(new HierarchyTextView.OnFloorClickListener() {
            @Override
            public void onFloorClick(int position, HierarchyTextView.Floor floor) {
                // Each floor's department id is read from its bundle under "org_id", and that
                // department's users are reloaded.
                int floorOrgId = floor.getBundle().getInt("org_id");
                loadOrgUserData(floorOrgId);
            }
        });
        // Triggers the first onSwipeRefresh once the view exists, which starts the load chain.
        refreshView.startSwipeAfterViewCreate();
    }

    @Override
    public void onSwipeRefresh() {
        presenter.getDepartmentalList();
        // Swipe refresh is disabled right after the department list is requested; nothing in this
        // class turns it back on.
        refreshView.enableSwipeRefresh(false);
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page of the current department's users; the result arrives in
        // onUserListDepartmentData with a page above 1.
        presenter.loadUserListDepartmentMore(orgId);
    }

    @Override
    public void displayList(List<NimOrgInfo> orgList) {
        // A null or empty list leaves the adapter's departments unchanged, but users of the root
        // are still loaded.
        if (null != orgList && orgList.size() > 0) {
            nimGroupAdapter.setNimOrgList(orgList);
        }
        loadOrgUserData(0);
    }

    public void loadOrgUserData(int orgId) {
        // Stores the department both here, for paging, and in the adapter, then asks the presenter
        // to refresh that department's users.
        this.orgId = orgId;
        nimGroupAdapter.setNimOrgId(orgId);
        presenter.refreshUserListDepartmentData(orgId);
    }

    @Override
    public void onUserListDepartmentData(List<NimUserInfo> nimUserList, int page, boolean hasMore) {
        // Page 1 replaces the list, for example after switching department; page 2 onward appends
        // to it.
        if (page == 1) {
            nimGroupAdapter.setNimUserList(nimUserList);
        } else {
            nimGroupAdapter.addNimUserList(nimUserList);
        }
        // hasMore decides whether further load-more is offered; both indicators are ended on every
        // response.
        refreshView.notifyLoadMoreFinish(hasMore);
        refreshView.notifySwipeFinish();
    }

    @Override
    public void onNetworkError(Throwable e) {
        super.onNetworkError(e);
        // Passing false ends load-more as if no pages remain, and the swipe spinner is stopped
        // too.
        refreshView.notifyLoadMoreFinish(false);
        refreshView.notifySwipeFinish();
    }

    @Override
    public void onOrgClickListener(NimOrgInfo orgInfo) {
        // Opening a department shows its users and appends it to the breadcrumb so back can return
        // to the parent level.
        orgId = orgInfo.getId();
        loadOrgUserData(orgId);
        hierarchyTv.addLastFloor(new HierarchyTextView.Floor(orgInfo.getName(), orgId));
    }

    @Override
    public void onUserClickListener(NimUserInfo userInfo) {
        if (null != userInfo) {
            // Opens the profile by the user's account id; a null user is ignored.
            ZQNimUserProfileActivity.start(this, userInfo.getAccId());
        }
    }

    @Override
    public void setPresenter() {
        presenter = new NimGroupPresenter();
    }

    @Override
    public void onBackPressed() {
        // When canBack() returns true the activity closes as usual; otherwise the last breadcrumb
        // floor is dropped and the users of the floor now on top are reloaded.
        if (hierarchyTv.canBack()) {
            super.onBackPressed();
        } else {
            hierarchyTv.removeLastFloor();
            loadOrgUserData(hierarchyTv.getLastFloor().getBundle().getInt("org_id"));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the entry record written in onCreate.
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Nim_Contacts_Out, UserAction.TimeStamp + System.currentTimeMillis());
        super.onDestroy();
    }
}
