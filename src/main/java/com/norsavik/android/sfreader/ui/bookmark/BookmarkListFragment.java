/*
 * Shows bookmarks in a swipe-refresh list with load-more enabled. The view is built in
 * onCreateView, and a swipe starts right after. setPresenter is empty, so no presenter is attached
 * here.
 */
package com.norsavik.android.sfreader.ui.bookmark;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.ui.BaseFragment;
import com.norsavik.android.sfreader.ui.adapter.BookmarkListAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;

/**
 * 书签Fragment
 */
public class BookmarkListFragment extends BaseFragment {


    private BookmarkListAdapter mAdaptr;
    private RefreshRecyclerView refreshLayout;

    public BookmarkListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_refresh_layout, container, false);
        // initView has to run before startSwipeAfterViewCreate, because initView is what assigns
        // refreshLayout from the inflated view.
        initView(view);
        refreshLayout.startSwipeAfterViewCreate();
        return view;
    }

    private void initView(View view) {

        refreshLayout = view.findViewById(R.id.m_swipe_refresh_layout);
        // The adapter and the layout manager both use the host activity as their context.
        mAdaptr = new BookmarkListAdapter(getActivity());
        refreshLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setAdapter(mAdaptr);
        refreshLayout.enableLoadMore(true);
    }


    @Override
    public void setPresenter() {

    }


}
