/*
 * Shows the list of audio categories in a pull-to-refresh list. Loading starts when the fragment
 * becomes visible: startSwipeAfterViewCreate shows the spinner and calls onRefresh. onRefresh asks
 * ZQContentClassifyPresenter for the top-level type-2 categories, and onGetClassifyContent
 * replaces the adapter's contents. Tapping a row marks that bean as music and opens
 * ZQContentClassifyInfoActivity with it. That flag is what makes the info fragment request type 2.
 */
package com.norsavik.android.sfreader.ui.classify;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.core.model.bean.ZQClassifyBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.ViewPagerFragment;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.ZQRecyclerViewHolder;

import java.util.ArrayList;

/**
 * description:zqsw music classify
 */

public class ZQContentClassifyMusicFragment extends ViewPagerFragment<ZQContentClassifyContract.Presenter>
        implements SwipeRefreshLayout.OnRefreshListener, ZQContentClassifyContract.View
{
    private SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView mRecyclerView;
    ClassifyMusicFragmentRecyclerViewDataAdapter mRecyclerViewDataAdapter;
    /**
     * List handed to the adapter at construction; later results reach the adapter through its
     * clear and addAll.
     */
    ArrayList<ZQClassifyBean> mClassifyBeans = new ArrayList<>();

    public static ZQContentClassifyMusicFragment newInstance() {
        ZQContentClassifyMusicFragment fragment = new ZQContentClassifyMusicFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the info fragment, a fresh view is inflated every time, so initView runs again
        // and builds a new adapter.
        rootView = inflater.inflate(R.layout.fragment_zqcontent_classify_books_tab, container, false);
        initView(rootView);
        return rootView;
    }


    private void initView(View contentView)
    {
        mRecyclerView = contentView.findViewById(R.id.content_classify_music_list);
        mRecyclerViewDataAdapter = new ClassifyMusicFragmentRecyclerViewDataAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mRecyclerViewDataAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        swipeRefreshLayout = contentView.findViewById(R.id.srl_classify_music_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    public void startSwipeAfterViewCreate()
    {
        // Posting delays the work until the layout has a message queue pass. setRefreshing(true)
        // does not fire the refresh listener, so onRefresh is called explicitly.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                ZQContentClassifyMusicFragment.this.onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // type 2: music classify list
        presenter.getClassifyContent(0,2);
    }

    @Override
    public void setPresenter(){
        presenter = new ZQContentClassifyPresenter();
    }

    @Override
    public void onGetClassifyContent(ArrayList<ZQClassifyBean> classifyBeans) {
        // A null or empty result keeps the previously shown categories and shows a toast instead.
        if (classifyBeans != null && classifyBeans.size() > 0)
        {
            mClassifyBeans = classifyBeans;
            mRecyclerViewDataAdapter.clear();
            mRecyclerViewDataAdapter.addAll(classifyBeans);
        }
        else
        {
            showToast("没有获取到听书分类数据");
        }
        // Cleared on both branches so the spinner never stays on after a response.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onFragmentVisible(boolean visibleToUser, boolean hasCreatedView) {
        if (visibleToUser && hasCreatedView)
        {
            // Each time the tab becomes visible with a created view, the category list is
            // reloaded.
            startSwipeAfterViewCreate();
        }
        else if (!visibleToUser)
        {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNetworkError(Throwable throwable) {
        // swipeRefreshLayout is only assigned in initView, so it may still be null here.
        if(swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setRefreshing(false);
        }
        super.onNetworkError(throwable);
    }

    /**
     * Rows are built from item_zqcontent_classify_music_layout: name text, an asynchronously
     * loaded image and a click handler.
     */
    protected class ClassifyMusicFragmentRecyclerViewDataAdapter extends ZQRecyclerViewAdapter<ZQClassifyBean>
    {

        ClassifyMusicFragmentRecyclerViewDataAdapter() {
            super(getActivity(), mClassifyBeans, R.layout.item_zqcontent_classify_music_layout);
        }

        @Override
        protected void onBindData(ZQRecyclerViewHolder holder, int position, final ZQClassifyBean item) {
            holder.setText(R.id.music_item_name, item.name);
            holder.setImageBitmapAsync(R.id.music_item_img, item.imageUrl);
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the flag on the bean itself before passing it on, so the info screen's
                    // onSwipeRefresh and onLoadMore request type 2 for it.
                    item.isMusic = true;
                    ZQContentClassifyInfoActivity.start(getActivity(), item);
                }
            });
        }
    }
}
