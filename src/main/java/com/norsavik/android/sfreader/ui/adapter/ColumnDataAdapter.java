/*
 * Shows a column's books in a RecyclerView, one BookHorizontalView row per ColumnContentBean.
 * setData replaces the adapter's own list and addData appends to it, and both end with a full
 * refresh. Binding hands each row's bean to its BookHorizontalView through attachObjEvent.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.core.model.bean.ColumnContentBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.widgets.BookHorizontalView;

import java.util.ArrayList;
import java.util.List;

public class ColumnDataAdapter extends RecyclerView.Adapter<ColumnDataAdapter.BookViewHolder> {
    private Context context;
    private List<ColumnContentBean> data;

    public ColumnDataAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
    }

    /**
     * The contents are copied into the adapter's list, so the caller may keep using or clearing
     * its own list.
     */
    public void setData(List<ColumnContentBean> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<ColumnContentBean> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_column_book, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        ColumnContentBean columnContentBean = data.get(position);
        // All drawing for the row is done by the BookHorizontalView, which receives the whole
        // bean.
        holder.bookHorizontalView.attachObjEvent(columnContentBean);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class BookViewHolder extends RecyclerView.ViewHolder {

        private BookHorizontalView bookHorizontalView;

        public BookViewHolder(View itemView) {
            super(itemView);
            bookHorizontalView = (BookHorizontalView) itemView.findViewById(R.id.item_column_book);
        }
    }

}
