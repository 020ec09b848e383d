/*
 * Lists the user's book notes through the bookmark package's MyNotePresenter. A swipe asks the
 * presenter to refresh and scrolling asks it to load more. Page 1 results replace the adapter's
 * data and later pages are appended, while the presenter's flag decides whether paging continues.
 * A failure hides the list and shows an empty page. Each resume triggers a refresh, and tapping a
 * note opens UserBookNoteActivity; entry and exit are logged with timestamps.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.MyNoteBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.MyNoteAdapter;
import com.norsavik.android.sfreader.ui.bookmark.MyNoteContract;
import com.norsavik.android.sfreader.ui.bookmark.MyNotePresenter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;

import java.util.List;

public class UserNoteActivity  extends BaseActivity<MyNotePresenter>
        implements MyNoteAdapter.OnNoteClickListener, MyNoteContract.View, RefreshRecyclerView.RefreshListener {

    private RefreshRecyclerView refreshLayout;
    private MyNoteAdapter myNoteAdapter;





    public static void start(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, UserNoteActivity.class);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_note);
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_MyBooknote_In, UserAction.TimeStamp + System.currentTimeMillis());
        // Here the views are built before the toolbar is set, the reverse of the message screen.
        initView();
        initActivityData();

    }




    private void initView(){
        refreshLayout = findViewById(R.id.recyclerView);

        myNoteAdapter = new MyNoteAdapter(this);
        myNoteAdapter.setListener(this);
        refreshLayout.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setAdapter(myNoteAdapter);
        refreshLayout.enableLoadMore(true);
        refreshLayout.setRefreshListener(this);
        refreshLayout.startSwipeAfterViewCreate();

    }


    private void initActivityData(){
        initToolBar(getString(R.string.user_edit_notemessage_label));
    }

    @Override
    public void setPresenter() {
        presenter = new MyNotePresenter();
    }


    @Override
    public void display(List<MyNoteBean> bookNotes, int currentPage, boolean loadMore) {

        // Page 1 replaces the notes so a refresh does not duplicate them; any other page is
        // appended.
        if (currentPage == 1) {
            myNoteAdapter.updateData(bookNotes);
        } else {
            myNoteAdapter.addData(bookNotes);
        }

        refreshLayout.notifySwipeFinish();
        // Makes the list visible again, since errorData may have hidden it.
        refreshLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.empty_page).setVisibility(View.GONE);
        // The presenter's loadMore flag decides whether scrolling can ask for another page.
        refreshLayout.enableLoadMore(loadMore);
    }

    @Override
    public void errorData(Throwable e) {

        refreshLayout.notifySwipeFinish();
        // Paging is turned off and the list swapped for the empty page; a null error only skips
        // the network error handling.
        refreshLayout.enableLoadMore(false);
        refreshLayout.setVisibility(View.GONE);
        View emptyPage = findViewById(R.id.empty_page);
        emptyPage.setVisibility(View.VISIBLE);
        if (null != e)
            onNetworkError(e);
    }

    @Override
    public void onSwipeRefresh() {
        presenter.refreshData();
    }

    @Override
    public void onLoadMore() {
        presenter.loadMore();
    }





    @Override
    protected void onDestroy() {
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_MyBooknote_Out, UserAction.TimeStamp + System.currentTimeMillis());
        super.onDestroy();
    }

    @Override
    public void onClick(long sp) {
        // The long given by the adapter is passed unchanged to UserBookNoteActivity.
        UserBookNoteActivity.start(this, sp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first after onCreate, so notes changed on the
        // detail screen show up on return.
        onSwipeRefresh();
    }
}
