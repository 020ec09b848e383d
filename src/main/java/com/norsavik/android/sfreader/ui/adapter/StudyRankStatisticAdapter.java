package com.norsavik.android.sfreader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.UserReaderInfoBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.widgets.MoneyTextView;
import com.norsavik.android.sfreader.utils.ZQUtils;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 深度学习的统计页面的recyclerview的adapter
 */

public class StudyRankStatisticAdapter extends RecyclerView.Adapter<StudyRankStatisticAdapter.InnerViewHolder> {

    private Context ctx = null;
    private ArrayList<UserReaderInfoBean.UserReadTimeBean> mData = null;

    public StudyRankStatisticAdapter(Context ctx) {
        this.ctx = ctx;
        mData = new ArrayList<>();
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list are not seen. data
     * must not be null, since ArrayList.addAll throws on null.
     */
    public void setData(List<UserReaderInfoBean.UserReadTimeBean> data) {
        mData.clear();
        mData.addAll(data);
        this.notifyDataSetChanged();
    }


    @Override
    public StudyRankStatisticAdapter.InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.app_item_deep_study_statistic_item_layout, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StudyRankStatisticAdapter.InnerViewHolder holder, int position) {
        UserReaderInfoBean.UserReadTimeBean bean = mData.get(position);
        // With no icon URL, the bundled default image is set instead, which also replaces any icon
        // left on a recycled holder.
        if (!TextUtils.isEmpty(bean.getIconUrl())) {
            ZQUtils.displayImageAsync(ctx, bean.getIconUrl(), holder.bookIv);
        } else {
            holder.bookIv.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_default_statistic_header));
        }

        holder.bookTv.setText(bean.getTypeName());

        String costTime = TimeUtil.getCostHourAndMin(bean.getReadTimeM());
        holder.bookHour.setMoneyText(costTime);

        // Every "{n}" in descMode becomes readEndCount: "已读完{n}本" with 3 gives "已读完3本". If the
        // template is empty or lacks the placeholder, "无数据" is shown through plain setText.
        if (!TextUtils.isEmpty(bean.getDescMode()) && bean.getDescMode().contains("{n}")) {
            String temp = String.valueOf(bean.getReadEndCount());
            String tempracter = bean.getDescMode().replace("{n}", temp);
            holder.finishBook.setMoneyText(tempracter);
        } else {
            holder.finishBook.setText("无数据");
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class InnerViewHolder extends RecyclerView.ViewHolder {

        private ImageView bookIv;
        private TextView bookTv;
        private MoneyTextView bookHour;
        private MoneyTextView finishBook;

        public InnerViewHolder(View itemView) {
            super(itemView);
            bookIv = (ImageView) itemView.findViewById(R.id.item_deep_study_book_iv);
            bookTv = (TextView) itemView.findViewById(R.id.item_deep_study_book_name_tv);
            bookHour = (MoneyTextView) itemView.findViewById(R.id.item_deep_study_hour_tv);
            finishBook = (MoneyTextView) itemView.findViewById(R.id.item_deep_study_finish_book_tv);
        }
    }
}
