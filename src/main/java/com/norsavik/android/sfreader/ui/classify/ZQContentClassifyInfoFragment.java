/*
 * Shows one category's items as a paged list with swipe-to-refresh and load-more. A swipe refresh
 * resets the page counter to 1 and asks the presenter for that page. Load-more advances the
 * counter and asks for the next page. The presenter answers through onGetClassifyInfoContent. That
 * method replaces the list for page 1 or appends to it for later pages, then compares the
 * adapter's count with the server's total to decide whether load-more stays on. The nested adapter
 * reads mContentClassifyInfoList directly, so that list is changed in place and never swapped for
 * another.
 */
package com.norsavik.android.sfreader.ui.classify;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.core.model.bean.ZQClassifyBean;
import com.norsavik.android.core.model.bean.ZQClassifyInfoBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.ViewPagerFragment;
import com.norsavik.android.sfreader.ui.widgets.BookHorizontalView;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;

import java.util.ArrayList;

/**
 * description:zqsw classify info fragment
 */

public class ZQContentClassifyInfoFragment extends ViewPagerFragment<ZQContentClassifyInfoContract.Presenter>
        implements  ZQContentClassifyInfoContract.View, RefreshRecyclerView.RefreshListener
{
    RefreshRecyclerView mRefreshRecyclerView;
    ClassifyInfoFragmentRecyclerViewDataAdapter mRecyclerViewDataAdapter;
    /**
     * Backing list for the adapter below; cleared and refilled in place so the adapter always sees
     * the current rows.
     */
    ArrayList<ZQClassifyInfoBean.ZQClassifyBookInfo> mContentClassifyInfoList = new ArrayList<>();
    ZQClassifyBean mClassifyBean;
    /**
     * 1-based page number of the most recent request; the value 1 is what tells
     * onGetClassifyInfoContent to replace rather than append.
     */
    int mCurrentClassifyInfoPageStart = 1;

    public static ZQContentClassifyInfoFragment newInstance(ZQClassifyBean classifyBean) {
        ZQContentClassifyInfoFragment fragment = new ZQContentClassifyInfoFragment();
        // Kept in the arguments too, so a fragment restored after recreation reads it back in
        // onCreate. Both refresh and load-more do nothing while it is null.
        fragment.mClassifyBean = classifyBean;
        Bundle args = new Bundle();
        args.putSerializable("classify_bean", classifyBean);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);
        mClassifyBean = (ZQClassifyBean) getArguments().getSerializable("classify_bean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing an existing rootView skips initView, so the list setup and the first page-1
        // request happen once per fragment instance, not each time the pager recreates the view.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_zqcontent_classify_books_info_tab, container, false);
            initView(rootView);
        }

        return rootView;
    }


    private void initView(View contentView)
    {
        mRefreshRecyclerView = contentView.findViewById(R.id.content_classify_music_list);
        mRecyclerViewDataAdapter = new ClassifyInfoFragmentRecyclerViewDataAdapter();
        mRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshRecyclerView.setRefreshListener(this);
        mRefreshRecyclerView.enableSwipeRefresh(true);
        mRefreshRecyclerView.enableLoadMore(true);
        mRefreshRecyclerView.startSwipeAfterViewCreate();
        mRefreshRecyclerView.setAdapter(mRecyclerViewDataAdapter);
        mRefreshRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        // Requests page 1 directly so content loads without waiting for a user swipe.
        onSwipeRefresh();
    }

    @Override
    protected void onFragmentVisible(boolean visibleToUser, boolean hasCreatedView) {
        // Becoming visible with a view restarts the refresh indicator; becoming hidden stops it,
        // so no spinner is left running off-screen.
        if (visibleToUser && hasCreatedView)
        {
            mRefreshRecyclerView.startSwipeAfterViewCreate();
        }
        else if (!visibleToUser)
        {
            mRefreshRecyclerView.notifySwipeFinish();
        }
    }

    @Override
    public void onSwipeRefresh() {
        if (presenter != null && mClassifyBean != null)
        {
            mCurrentClassifyInfoPageStart = 1;
            // type: 2 = music, 1 = book; 15 rows per page
            presenter.getClassifyInfoContent(mClassifyBean.id, mClassifyBean.isMusic?2:1, mCurrentClassifyInfoPageStart, 15);
        }
    }

    @Override
    public void onLoadMore() {
        if (presenter != null && mClassifyBean != null)
        {
            // The counter moves before the request, so after page 1 the first load-more asks for
            // page 2 with 15 rows.
            mCurrentClassifyInfoPageStart++;
            presenter.getClassifyInfoContent(mClassifyBean.id, mClassifyBean.isMusic?2:1, mCurrentClassifyInfoPageStart, 15);
        }
    }

    @Override
    public void setPresenter(){
        presenter = new ZQContentClassifyInfoPresenter();
    }

    @Override
    public void onGetClassifyInfoContent(ZQClassifyInfoBean classifyInfoBean) {
        // A null response or a total of 0 leaves the list and load-more state untouched; only the
        // swipe indicator is stopped below.
        if (classifyInfoBean != null && classifyInfoBean.total > 0)
        {
            if (classifyInfoBean.rows != null)
            {
                // Page 1 comes from a swipe refresh, so older rows are dropped; later pages are
                // appended.
                if (1 == mCurrentClassifyInfoPageStart)
                {
                    mContentClassifyInfoList.clear();
                }
                mContentClassifyInfoList.addAll(classifyInfoBean.rows);
                mRefreshRecyclerView.notifyDataSetChanged();
            }
            // Example: with total 40 and 15 rows per page, the count is 15 after page 1 and 30
            // after page 2, so load-more stays enabled. Page 3 brings the count to 40, which is at
            // least 40, so load-more is turned off.
            if (mRecyclerViewDataAdapter.getItemCount() >= classifyInfoBean.total)
            {
                mRefreshRecyclerView.notifyLoadMoreFinish(false);
            }
            else
            {
                mRefreshRecyclerView.notifyLoadMoreFinish(true);
            }
        }
        // Runs for every response, empty ones included, so the indicator always clears.
        mRefreshRecyclerView.notifySwipeFinish();
    }

    @Override
    public void onNetworkError(Throwable throwable) {
        super.onNetworkError(throwable);
        // Stops the swipe indicator so a failed request does not leave it spinning.
        mRefreshRecyclerView.notifySwipeFinish();
    }

    /**
     * Reads the fragment's list directly; changes are announced through
     * mRefreshRecyclerView.notifyDataSetChanged rather than through this adapter.
     */
    protected class ClassifyInfoFragmentRecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_zqcontent_classify_info_book_layout, parent, false);
            return new RecyclerViewHolder_Data(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position indexes straight into the shared list, so that list and getItemCount must
            // stay in step.
            ZQClassifyInfoBean.ZQClassifyBookInfo bookInfo = mContentClassifyInfoList.get(position);
            ((RecyclerViewHolder_Data) holder).updateData(bookInfo);
        }

        @Override
        public int getItemCount() {
            return mContentClassifyInfoList.size();
        }

        protected class RecyclerViewHolder_Data extends RecyclerView.ViewHolder
        {
            BookHorizontalView bookHorizontalView;
            public RecyclerViewHolder_Data(View itemView) {
                super(itemView);
                bookHorizontalView = (BookHorizontalView) itemView.findViewById(R.id.zqcontent_bookhorizontalview);
            }

            public void updateData(ZQClassifyInfoBean.ZQClassifyBookInfo classifyBookInfo)
            {
                // Rendering of the row is left entirely to BookHorizontalView.
                bookHorizontalView.attachObjEventClassifyInfo(classifyBookInfo);
            }
        }
    }
}
