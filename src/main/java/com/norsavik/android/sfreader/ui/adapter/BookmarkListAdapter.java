/*
 * Supplies RecyclerView rows inflated from item_bookmark, held in a view holder that looks up no
 * child views. onBindViewHolder sets nothing, and getItemCount reports zero items.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsavik.android.sfreader.R;

import java.util.ArrayList;

public class BookmarkListAdapter extends RecyclerView.Adapter<BookmarkListAdapter.InnerViewHolder> {

    private ArrayList<Object> data;
    private Context ctx;

    public BookmarkListAdapter(Context ctx) {
        this.ctx = ctx;
        this.data = new ArrayList<>();
    }

    @Override
    public BookmarkListAdapter.InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, and attaching it
        // here as well would throw.
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_bookmark, parent, false);
        BookmarkListAdapter.InnerViewHolder holder = new BookmarkListAdapter.InnerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BookmarkListAdapter.InnerViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder {
        public InnerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
