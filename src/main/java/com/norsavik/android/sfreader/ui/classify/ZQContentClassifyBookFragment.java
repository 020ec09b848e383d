/*
 * Shows the book categories as a list inside one page of the classification pager and reloads them
 * on pull-to-refresh. The first time the page becomes visible, it shows the spinner and asks the
 * presenter for category content. onGetClassifyContent fills the list or shows a toast, and both
 * it and onNetworkError stop the spinner. Tapping a category opens ZQContentClassifyInfoActivity
 * for it, marked as a non-music item.
 */
package com.norsavik.android.sfreader.ui.classify;

import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class ZQContentClassifyBookFragment extends
        ViewPagerFragment<ZQContentClassifyContract.Presenter> implements
        SwipeRefreshLayout.OnRefreshListener, ZQContentClassifyContract.View {

    RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created empty in the constructor, so the adapter built in initView starts with a non-null
     * list.
     */
    ArrayList<ZQClassifyBean> mClassifyBeans;
    ClassifyBookFragmentRecyclerViewDataAdapter mRecyclerViewDataAdapter;

    public static ZQContentClassifyBookFragment newInstance() {
        ZQContentClassifyBookFragment fragment = new ZQContentClassifyBookFragment();
        return fragment;
    }

    public ZQContentClassifyBookFragment() {
        mClassifyBeans = new ArrayList<ZQClassifyBean>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.zq_content_classify_book_fragment, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(@NonNull View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.classifyBookRecyclerView);
        mRecyclerViewDataAdapter = new ClassifyBookFragmentRecyclerViewDataAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mRecyclerViewDataAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.clsssifyBookRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    public void startSwipeAfterViewCreate() {
        // The work is posted to the refresh layout so it runs later on the UI thread. It then
        // shows the spinner and starts the same request that a pull would.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Channel 0 with type 1. Type 1 is also the value ZQContentClassifyInfoActivity sends for
        // non-music items.
        presenter.getClassifyContent(0, 1);
    }

    @Override
    public void setPresenter() {
        this.presenter = new ZQContentClassifyPresenter();

    }

    @Override
    public void onGetClassifyContent(ArrayList<ZQClassifyBean> classifyBeans) {
        // A null or empty result leaves the current list unchanged and only shows a toast saying
        // that no book category data was received.
        if (classifyBeans != null && classifyBeans.size() > 0) {
            mClassifyBeans = classifyBeans;
            // The adapter's contents are replaced by clear followed by addAll.
            mRecyclerViewDataAdapter.clear();
            mRecyclerViewDataAdapter.addAll(classifyBeans);
        } else {
            showToast("没有获取到图书分类数据");
        }
        // The spinner stops on both branches, so an empty load does not leave it running.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onFragmentVisible(boolean isVisible, boolean isFirstLoad) {
        // Only the first visible load starts an automatic refresh; on later visits the loaded list
        // stays until the user pulls. Hiding the page stops a running spinner.
        if (isVisible && isFirstLoad) {
            startSwipeAfterViewCreate();
        } else if (!isVisible) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNetworkError(final Throwable mThrowable) {
        super.onNetworkError(mThrowable);
        // The spinner is stopped here because onGetClassifyContent, which normally stops it, is
        // not the path taken for an error.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Binds each ZQClassifyBean to a cell that shows its name and an image loaded asynchronously,
     * starting from the fragment's mClassifyBeans list.
     */
    protected class ClassifyBookFragmentRecyclerViewDataAdapter extends
            ZQRecyclerViewAdapter<ZQClassifyBean> {

        ClassifyBookFragmentRecyclerViewDataAdapter() {
            super(getActivity(), mClassifyBeans, R.layout.zq_content_classify_book_fragment_cell);
        }

        @Override
        protected void onBindData(final ZQRecyclerViewHolder holder, final int position,
                                  final ZQClassifyBean item) {
            holder.setText(R.id.classify_fragment_item_label, item.name);
            holder.setImageBitmapAsync(R.id.classify_fragment_item_image,
                    item.imageUrl);

            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isMusic is set on the item before the info activity opens. That activity
                    // uses the flag to request type 1 and copies it onto the child categories.
                    item.isMusic = false;
                    ZQContentClassifyInfoActivity.start(getActivity(), item);
                }
            });
        }
    }
}
