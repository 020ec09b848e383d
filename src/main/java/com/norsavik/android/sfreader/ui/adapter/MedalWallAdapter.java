/*
 * Shows a list of medals. Each row has a name, an organisation name and a cover image that Glide
 * loads and crops to a circle, with a placeholder shown while it loads. setData replaces the whole
 * list and redraws.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.model.bean.MedalBean;
import com.norsavik.android.sfreader.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MedalWallAdapter extends RecyclerView.Adapter<MedalWallAdapter.MedalViewHolder> {

    private Context context;

    private List<MedalBean> medalBeans;

    public MedalWallAdapter(Context context) {
        this.context = context;
        medalBeans = new ArrayList<>();
    }

    /**
     * Copies data's elements into the adapter's own list, so later changes to the caller's list
     * are not seen until setData runs again.
     */
    public void setData(List<MedalBean> data) {
        medalBeans.clear();
        medalBeans.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public MedalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_medal_wall, parent, false);
        return new MedalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MedalViewHolder holder, int position) {
        MedalBean bean = medalBeans.get(position);
        holder.nameTv.setText(bean.getName());
        holder.orgTv.setText(bean.getStructureName());
        // The cover is cropped to a circle, and medal_cover_loading stays in place until the image
        // arrives, including in a reused holder.
        Glide.with(context).load(bean.getImage()).bitmapTransform(new CropCircleTransformation(context)).placeholder(R.drawable.medal_cover_loading).into(holder.cover);
    }

    @Override
    public int getItemCount() {
        return medalBeans.size();
    }

    /**
     * Caches the three row views, looked up once per inflated item.
     */
    class MedalViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView nameTv;
        TextView orgTv;

        public MedalViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.medal_cover);
            nameTv = (TextView) itemView.findViewById(R.id.medal_name);
            orgTv = (TextView) itemView.findViewById(R.id.medal_org);
        }
    }


}
