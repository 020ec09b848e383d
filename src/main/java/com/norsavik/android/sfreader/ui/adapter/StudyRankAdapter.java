/*
 * Lists reading statistics for each category, with an icon, a title, a formatted read time and a
 * count line built from a template. setData copies the given list into the adapter's own list and
 * redraws everything. Binding reads that list by position.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.model.bean.UserReaderColumnBean;
import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.ui.widgets.MoneyTextView;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class StudyRankAdapter extends RecyclerView.Adapter<StudyRankAdapter.InnerViewHolder> {
    private List<UserReaderColumnBean> data;
    private Context ctx;

    class InnerViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleTv; //标题tv
        MoneyTextView timeTv; //阅读时间MoneyTextView
        MoneyTextView countTv;//阅读次数MoneyTextView

        InnerViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_study_rank_icon);
            titleTv = itemView.findViewById(R.id.item_study_rank_title_tv);
            timeTv = itemView.findViewById(R.id.item_study_rank_time_tv);
            countTv = itemView.findViewById(R.id.item_study_rank_count_tv);
        }
    }

    public StudyRankAdapter(Context context) {
        ctx = context;
        data = new ArrayList<>();
    }

    public void setData(List<UserReaderColumnBean> data) {
        this.data.clear();
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_study_rank,parent,false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        // Returns without binding anything while the list is empty.
        if(data.size()<1) return;

        UserReaderColumnBean bean = data.get(position);
        Glide.with(ctx).load(bean.getIconUrl())
                .error(R.drawable.dm_course_default)
                .placeholder(R.drawable.dm_course_default)
                .into(holder.icon);
        holder.titleTv.setText(bean.getTypeDesc());
        // A read time of zero or less hides the time view. A positive value is shown as the text
        // returned by TimeUtil.getCostHourAndMin.
        if(bean.getReadTime() >0){
            String time = TimeUtil.getCostHourAndMin(bean.getReadTime());
            holder.timeTv.setMoneyText(time);
            holder.timeTv.setVisibility(View.VISIBLE);
        }else {
            holder.timeTv.setVisibility(View.GONE);
        }

        // The template must contain "{n}", and every occurrence is replaced by the read count. For
        // example, "read {n} times" with a count of 12 becomes "read 12 times". A missing
        // template, or one without the placeholder, shows the fixed text through plain setText.
        if(!TextUtils.isEmpty(bean.getDescMode()) && bean.getDescMode().contains("{n}")){
            String count = String.valueOf(bean.getReadCount());
            String c = bean.getDescMode().replace("{n}",count);
            holder.countTv.setMoneyText(c);
        }else {
            holder.countTv.setText("无数据");
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
