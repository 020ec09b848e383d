/*
 * Backs a RecyclerView listing saved search terms, with one header row on top whose clear button
 * deletes them. Row 0 is always the header, and rows 1..n map to history index row-1. update()
 * reloads the list through SearchUtils and redraws it. It must run once before the list is laid
 * out, because getItemCount reads history. Clicks on a term row go to the optional
 * OnHistoryItemListener with the history index and the keyword.
 */
package com.norsavik.android.sfreader.ui.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.sfreader.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private OnHistoryItemListener onHistoryItemListener;
	/**
	 * Holds null until update() first runs. After that it is a fresh list from SearchUtils on
	 * every reload.
	 */
	private List<String> history;

	public SearchHistoryAdapter(Context context) {
		this.context = context;
	}

	public void setOnHistoryItemListener(OnHistoryItemListener onHistoryItemListener) {
		this.onHistoryItemListener = onHistoryItemListener;
	}

	public void update() {
		history = SearchUtils.getSearchHistory(context);
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type comes from getItemViewType, so type 0 occurs only at position 0.
		if (viewType == 0) {
			// header
			View view = LayoutInflater.from(context).inflate(R.layout.item_history_header, parent, false);
			return new HeaderViewHolder(view);
		} else {
			// history
			View view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
			return new HistoryViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof HistoryViewHolder) {
			HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
			// Subtracts one to skip the header; for example, position 1 shows history.get(0).
			String item = history.get(position - 1);
			historyHolder.title.setText(item);
		}
	}

	@Override
	public int getItemCount() {
		// An empty history gives zero rows, so the header never shows on its own. Three saved
		// terms give four rows, the header plus three.
		if (history.size() == 0) {
			return 0;
		}
		return history.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		private TextView clearTv;

		public HeaderViewHolder(View view) {
			super(view);
			clearTv = view.findViewById(R.id.tv_game_history_clear);
			clearTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clears the whole "search" preferences file, then reloads. The list comes
					// back empty, getItemCount drops to 0 and the header disappears too.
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
			itemLayout = view.findViewById(R.id.item_layout);
			title = view.findViewById(R.id.game_name_tv);
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = getAdapterPosition();
					// NO_POSITION means the holder is not bound to a current row, so the click is
					// ignored.
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					String key = history.get(position - 1);
					if (onHistoryItemListener != null) {
						// The position passed is the history index, not the adapter position.
						onHistoryItemListener.onHistoryItemClick(position - 1, key, view);
					}
				}
			});
		}
	}
	public interface OnHistoryItemListener {
		void onHistoryItemClick(int position, String keyword, View view);
	}
}
