/*
 * Shows a paged, pull-to-refresh list of the user's reading footprint, and records entry and exit
 * timestamps in the user-action database. A swipe refresh resets the page to 1 and load-more moves
 * to the next page; both call the presenter with 15 rows per page. Each result comes back through
 * onGetUserFootprint, which clears the adapter on page 1, appends the rows and tells the list
 * whether more remain. mCurrentPageStart is the page counter these callbacks share.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.FootprintBookBean;
import com.norsavik.android.core.model.bean.FootprintBookBean.FootprintfBookInfo;
import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.widgets.BookHorizontalView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewHolder;

import java.util.ArrayList;

public class UserFootprintActivity extends BaseActivity<UserFootprintPresenter> implements
    UserFootprintContract.View, RefreshRecyclerView.RefreshListener {

  /**
   * Set to the activity in initActivityData, before the adapter is constructed with it.
   */
  Context mContext;

  /**
   * The 1-based page of the most recent request; when it is 1, the adapter is cleared as that
   * page's result arrives.
   */
  int mCurrentPageStart = 1;

  RefreshRecyclerView mRefreshRecyclerView;

  LinearLayout footprintEmptyView;

  /**
   * Backing list handed to the adapter's constructor.
   */
  ArrayList<FootprintfBookInfo> mUserFootPrintItems = new ArrayList<>();

  UserFootprintRecyclerViewDataAdapter mRecyclerViewDataAdapter;

  public static void start(Context context) {
    Intent intent = new Intent();
    intent.setClass(context, UserFootprintActivity.class);
    context.startActivity(intent);
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_profile_my_footprint);

    // Logs screen entry with the current time in milliseconds appended to a timestamp prefix;
    // onDestroy logs the matching exit.
    ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_MyFootprint_In,
        UserAction.TimeStamp + System.currentTimeMillis());

    initActivityData();
  }

  private void initActivityData() {

    // Must be assigned before the adapter is created below, because its constructor passes
    // mContext to the base adapter.
    mContext = this;

    initToolBar(getString(R.string.profile_my_footprint));

    footprintEmptyView = (LinearLayout) findViewById(R.id.llFootprintEmpty);
    mRefreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.llFootprintRecyclerView);

    mRecyclerViewDataAdapter = new UserFootprintRecyclerViewDataAdapter();
    // Registers this activity so the list's swipe and load-more gestures call onSwipeRefresh and
    // onLoadMore.
    mRefreshRecyclerView.setRefreshListener(this);
    mRefreshRecyclerView.enableSwipeRefresh(true);
    mRefreshRecyclerView.enableLoadMore(true);
    mRefreshRecyclerView.startSwipeAfterViewCreate();
    mRefreshRecyclerView.setAdapter(mRecyclerViewDataAdapter);
    mRefreshRecyclerView.addItemDecoration(new DividerItemDecoration(this));
  }

  @Override
  public void setPresenter() {
    presenter = new UserFootprintPresenter();
  }

  @Override
  public void onGetUserFootprint(FootprintBookBean data) {

    // A null result or a total of zero hides the list and shows the empty view instead.
    if (data == null || data.total == 0) {
      footprintEmptyView.setVisibility(android.view.View.VISIBLE);
      mRefreshRecyclerView.setVisibility(android.view.View.GONE);
    } else {
      // Page 1 replaces the old rows, so a refresh does not show items twice.
      if (1 == mCurrentPageStart) {
        mRecyclerViewDataAdapter.clear();
      }

      mRecyclerViewDataAdapter.addAll(data.rows);
      mRefreshRecyclerView.notifyDataSetChanged();

      // 判断是否已经取完全部数据
      if (mRecyclerViewDataAdapter.getItemCount() >= data.total) {
        mRefreshRecyclerView.notifyLoadMoreFinish(false);
      } else {
        mRefreshRecyclerView.notifyLoadMoreFinish(true);
      }
    }

    // Ends the swipe indicator in both branches, including the empty one.
    mRefreshRecyclerView.notifySwipeFinish();
  }

  @Override
  public void onSwipeRefresh() {
    mCurrentPageStart = 1;
    presenter.getUserFootprint(mCurrentPageStart, 15);
  }

  @Override
  public void onLoadMore() {
    // Moves the shared page counter forward first, so the request and the later page-1 check in
    // onGetUserFootprint both see the new page.
    mCurrentPageStart++;
    presenter.getUserFootprint(mCurrentPageStart, 15);
  }

  @Override
  protected void onDestroy() {

    // Records the exit before super.onDestroy, pairing with the entry record made in onCreate.
    ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_MyFootprint_Out,
        UserAction.TimeStamp + System.currentTimeMillis());

    super.onDestroy();
  }

  protected class UserFootprintRecyclerViewDataAdapter extends
      ZQRecyclerViewAdapter<FootprintfBookInfo> {

    UserFootprintRecyclerViewDataAdapter() {
      super(mContext, mUserFootPrintItems, R.layout.layout_bookshelf_item_book_horizontal);
    }

    @Override
    protected void onBindData(ZQRecyclerViewHolder holder, int position,
        FootprintfBookInfo itemInfo) {
      BookHorizontalView bookchapterVerticalView = (BookHorizontalView) holder.getView(R.id.gridItemExcellentBook);
      // The horizontal book view takes the footprint item and does its own binding.
      bookchapterVerticalView.attachObjEventFootprint(itemInfo);
    }
  }
}
