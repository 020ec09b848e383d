package com.norsavik.android.sfreader.ui.widgets.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A list with pull-to-refresh, load-more at its end, an optional header row and a view shown while
 * the list is empty.
 */
public class RefreshRecyclerView extends FrameLayout {

    public interface RefreshListener {
        void onSwipeRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 2;

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final RefreshRecycleAdapter refreshAdapter = new RefreshRecycleAdapter();
    private RecyclerView.Adapter innerAdapter;
    private View headerView;
    private View emptyView;
    private RefreshListener refreshListener;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;

    private final RecyclerView.AdapterDataObserver innerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshAdapter.notifyDataSetChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refreshAdapter.notifyItemRangeChanged(positionStart + headerCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshAdapter.notifyItemRangeInserted(positionStart + headerCount(), itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshAdapter.notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refreshAdapter.notifyDataSetChanged();
        }
    };

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (refreshListener != null) {
                refreshListener.onSwipeRefresh();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && !view.canScrollVertically(1)) {
                    view.post(RefreshRecyclerView.this::loadMore);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(refreshAdapter);
    }

    private void loadMore() {
        if (loadMoreEnabled && !loadingMore && refreshListener != null && innerAdapter != null
                && innerAdapter.getItemCount() > 0) {
            setLoadingMore(true);
            refreshListener.onLoadMore();
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = refreshAdapter.getItemViewType(position);
                    return type == TYPE_HEADER || type == TYPE_FOOTER
                            ? grid.getSpanCount() : inner.getSpanSize(position - headerCount());
                }
            });
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (innerAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(innerObserver);
        }
        innerAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(innerObserver);
        }
        refreshAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /** The adapter that the list shows: the given one, behind the header row. */
    public RecyclerView.Adapter getRefreshRecycleAdapter() {
        return refreshAdapter;
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        // Adding the same decoration twice would draw it twice.
        recyclerView.removeItemDecoration(decoration);
        recyclerView.addItemDecoration(decoration);
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.removeItemDecoration(decoration);
    }

    public void setHeaderView(View view) {
        headerView = view;
        // Setting the adapter again drops cached holders, so a new header view is not hidden by the old one.
        recyclerView.setAdapter(refreshAdapter);
    }

    /** The view shown instead of the list while it has no rows. */
    public void setViewHolder(View view) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        updateEmptyView();
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    public void enableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
    }

    /** Shows the refresh indicator and asks for the first page once the view is laid out. */
    public void startSwipeAfterViewCreate() {
        post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            if (refreshListener != null) {
                refreshListener.onSwipeRefresh();
            }
        });
    }

    public void notifySwipeFinish() {
        swipeRefreshLayout.setRefreshing(false);
    }

    public void notifyLoadMoreFinish(boolean hasMore) {
        setLoadingMore(false);
        loadMoreEnabled = hasMore;
    }

    public void setLoadingMore(boolean loading) {
        if (loadingMore != loading) {
            loadingMore = loading;
            refreshAdapter.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        refreshAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            boolean empty = innerAdapter == null || innerAdapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }

    private static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    private class RefreshRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int innerCount() {
            return innerAdapter == null ? 0 : innerAdapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headerCount() + innerCount() + (loadingMore ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCount()) {
                return TYPE_HEADER;
            }
            if (position >= headerCount() + innerCount()) {
                return TYPE_FOOTER;
            }
            return innerAdapter.getItemViewType(position - headerCount());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                if (headerView.getParent() != null) {
                    ((ViewGroup) headerView.getParent()).removeView(headerView);
                }
                headerView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FixedHolder(headerView);
            }
            if (viewType == TYPE_FOOTER) {
                TextView footer = new TextView(parent.getContext());
                footer.setGravity(Gravity.CENTER);
                int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
                footer.setPadding(0, padding, 0, padding);
                footer.setText("正在加载…");
                footer.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FixedHolder(footer);
            }
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (!(holder instanceof FixedHolder)) {
                innerAdapter.onBindViewHolder(holder, position - headerCount());
            }
        }
    }
}
