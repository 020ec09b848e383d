/*
 * Shows one column's items in a list that supports pull-to-refresh and load-more. Pull and
 * scroll-end events go to SingleColumnPresenter with the column id taken from the arguments. A
 * page numbered 1 replaces the adapter's data, and any later page is appended. After each reply
 * the refresh indicator stops, and load-more stays on only while the presenter reports more pages.
 */
package com.norsavik.android.sfreader.ui.service;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.core.model.bean.ColumnContentBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseFragment;
import com.norsavik.android.sfreader.ui.adapter.ColumnDataAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;

import java.util.List;

public class SingleColumnFragment extends BaseFragment<SingleColumnContract.Presenter>
        implements SingleColumnContract.View, RefreshRecyclerView.RefreshListener {
    private ColumnDataAdapter columnDataAdapter;
    private RefreshRecyclerView refreshLayout;
    private long columnId;

    public static SingleColumnFragment newInstance(long columnId){
        SingleColumnFragment fragment = new SingleColumnFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("column_id", columnId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_column, container, false);
        initView(view);
        // columnId is set here, before the first refresh is started, because onSwipeRefresh and
        // onLoadMore both send it to the presenter.
        columnId = getArguments().getLong("column_id");
        refreshLayout.startSwipeAfterViewCreate();
        return view;
    }

    private void initView(View view) {
        refreshLayout = (RefreshRecyclerView) view.findViewById(R.id.swiperefreshlayout);
        columnDataAdapter = new ColumnDataAdapter(getActivity());
        refreshLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setAdapter(columnDataAdapter);
        refreshLayout.addItemDecoration(new DividerItemDecoration(getActivity()));
        // Load-more starts enabled. It is then switched by each reply's hasMore flag, or turned
        // off on error.
        refreshLayout.enableLoadMore(true);
        refreshLayout.setRefreshListener(this);
    }

    @Override
    public void setPresenter() {
        presenter = new SingleColumnPresenter();
    }

    @Override
    public void onSwipeRefresh() {
        presenter.refreshColumnData(columnId);
    }

    @Override
    public void onLoadMore() {
        presenter.loadColumnMore(columnId);
    }

    @Override
    public void onColumnData(List<ColumnContentBean> list, int page, boolean hasMore) {
        // A refresh resets the presenter's counter to 0 and increments it before the request, so a
        // fresh load arrives as page 1 and replaces the list. Pages 2 and later are appended.
        if (page == 1){
            columnDataAdapter.setData(list);
        } else {
            columnDataAdapter.addData(list);
        }
        refreshLayout.notifySwipeFinish();
        refreshLayout.enableLoadMore(hasMore);
    }

    @Override
    public void onNetworkError(Throwable e) {
        refreshLayout.notifySwipeFinish();
        // On failure, load-more is switched off, so scrolling does not request the next page
        // again. A pull refresh starts over from page 1.
        refreshLayout.enableLoadMore(false);
    }
}
