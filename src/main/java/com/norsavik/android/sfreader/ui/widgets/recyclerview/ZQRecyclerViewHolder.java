/*
 * Row holder that finds child views by id once and keeps them in a sparse array, then offers
 * chained setters for text and for images loaded through Glide.
 */
package com.norsavik.android.sfreader.ui.widgets.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ZQRecyclerViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews;
    private View mConvertView;
    private int mLayoutId;
    protected Context mContext;

    public ZQRecyclerViewHolder(Context context, int layoutId,
                                View itemView) {
        super(itemView);
        mViews = new SparseArray<View>();
        mContext = context;
        mLayoutId = layoutId;
        mConvertView = itemView;
        // Tagging the item view with its holder lets code that only has the view get the holder
        // back.
        mConvertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id caches null, which the next call treats as a miss and looks up again.
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public View getItemView(){
        return mConvertView;
    }

    public ZQRecyclerViewHolder setText(int viewId, String content) {
        TextView tv = getView(viewId);
        tv.setText(content);
        return this;
    }

    public ZQRecyclerViewHolder setImageBitmapAsync(int viewId, String url) {
        ImageView iv = getView(viewId);
        // A null or empty url cancels any pending load and clears the image an earlier load set.
        if(!TextUtils.isEmpty(url)){
            Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        } else {
            Glide.clear(iv);
        }
        return this;
    }
}
