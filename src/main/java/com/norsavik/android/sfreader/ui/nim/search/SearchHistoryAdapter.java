/*
 * Recycler adapter that lists stored search keywords under a header row. Position 0 is the header,
 * view type 0, which holds a clear-all control. Positions 1 to n map to history index position
 * minus 1. The list is read from SearchUtils when the adapter is built and on each update(). Row
 * clicks go to an OnHistoryItemListener with the history index.
 */
package com.norsavik.android.sfreader.ui.nim.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * A snapshot of stored keywords; later writes to storage show only after update().
   */
  private List<String> history;
  private Context context;
  private OnHistoryItemListener onHistoryItemListener;

  public SearchHistoryAdapter(Context context) {
    this.context = context;
    this.history = SearchUtils.getSearchHistory(context);
  }

  public void update() {
    this.history = SearchUtils.getSearchHistory(context);
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if(viewType == 0) {
      View view = LayoutInflater.from(context).inflate(R.layout.ui_search_recent_title, parent, false);
      return new HeaderViewHolder(view);
    } else {
      View view = LayoutInflater.from(context).inflate(R.layout.ui_search_recent_item, parent, false);
      return new HistoryViewHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if(holder instanceof HistoryViewHolder) {
      HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
      // Subtracting 1 skips the header, so adapter position 3 shows history item 2; header holders
      // need no binding.
      String title = history.get(position - 1);
      historyHolder.title.setText(title);
    }
  }

  @Override
  public int getItemCount() {
    // Three stored keywords give four rows. An empty history gives zero rows, so the header and
    // its clear control disappear as well.
    return history.size() == 0 ? 0 : history.size() + 1;
  }

  public void setOnHistoryItemListener(OnHistoryItemListener onHistoryItemListener) {
    this.onHistoryItemListener = onHistoryItemListener;
  }

  @Override
  public int getItemViewType(int position) {
    // Only the first row is a header; every other position uses the item layout.
    return position == 0 ? 0 : 1;
  }

  public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView clearTv;

    public HeaderViewHolder(View view) {
      super(view);
      clearTv = view.findViewById(R.id.tv_clear_all);
      clearTv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Wipes the stored history and reloads it, which leaves zero rows.
          SearchUtils.clearSearchHistory(context);
          update();
        }
      });
    }
  }

  public class HistoryViewHolder extends RecyclerView.ViewHolder {

    private View itemLayout;
    private TextView title;

    public HistoryViewHolder(View view) {
      super(view);
      itemLayout = view.findViewById(R.id.ll_search_item);
      title = (TextView) view.findViewById(R.id.tv_title);

      itemLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          int position = getAdapterPosition();
          // Clicks that land while the row has no adapter position, for example during a data
          // change, are ignored.
          if(position == RecyclerView.NO_POSITION) {
            return;
          }
          String keyword = history.get(position - 1);
          if(onHistoryItemListener != null) {
            // The listener receives the history index, not the adapter position.
            onHistoryItemListener.onHistoryItemClick(position - 1, keyword, view);
          }
        }
      });
    }
  }

  public interface OnHistoryItemListener {
    void onHistoryItemClick(int position, String keyword, View view);
  }
}
