/*
 * Generic RecyclerView adapter that inflates one layout for every row and hands each row's holder,
 * position and list item to the subclass's onBindData. The adapter holds the caller's list itself,
 * so addAll and clear change that list directly and then refresh every row.
 */
package com.norsavik.android.sfreader.ui.widgets.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ZQRecyclerViewAdapter<T> extends RecyclerView.Adapter<ZQRecyclerViewHolder> {

    private Context mContext;

    protected LayoutInflater mLInflater;

    protected List<T> mList;

    protected int mLayoutId;

    public ZQRecyclerViewAdapter(Context context, List<T> list,
                                 int layoutId) {
        super();
        mContext = context;
        mList = list;
        mLayoutId = layoutId;
        mLInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ZQRecyclerViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so the layout's params are resolved against it.
        View view = mLInflater.inflate(mLayoutId, parent, false);
        return new ZQRecyclerViewHolder(mContext, mLayoutId, view);
    }

    @Override
    public void onBindViewHolder(ZQRecyclerViewHolder holder, int position) {
        onBindData(holder, position, mList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here, but addAll and clear need a non-null, modifiable list.
        return mList == null ? 0 : mList.size();
    }

    public boolean addAll(List<T> list){
        boolean flag = mList.addAll(list);
        notifyDataSetChanged();
        return flag;
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }
    
    protected abstract void onBindData(ZQRecyclerViewHolder holder, int position,
                                       T bean);
}
