/*
 * Backs the ranking RecyclerView. Position 0 is an optional header, and each later position shows
 * the entry at index position - 1. That entry comes from whichever of two lists the constructor's
 * tab position selects. The fragment fills that list through setUserCreditRankBeans or
 * setUserCreditRankBeanList, each of which replaces the contents and refreshes the whole list.
 * Binding formats the score as credits or as read time, masks names for one login state, styles
 * the top three places and hides the divider on the last row.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.UserCreditRankBean;
import com.norsavik.android.core.utils.BitmapUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.widgets.MoneyTextView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class RankRecycleAdapter extends RecyclerView.Adapter<RankRecycleAdapter.MyHolder> {

    /**
     * Credit ranking rows, used when tabPosition is 0.
     */
    private List<UserCreditRankBean> userCreditRankBeans;
    /**
     * Read-time ranking rows, used for any other tabPosition.
     */
    private List<UserCreditRankBean> userCreditRankBeanList;
    private int tabPosition;
    private String fragmentString, textSource;
    /**
     * Captured from the parent of the first ranking row that is created, then used for Glide and
     * for colors during binding.
     */
    private Context context;
    private View headerView;


    /**
     * The header only takes effect for a holder created with view type 0, which getItemViewType
     * returns for position 0.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    public RankRecycleAdapter(int position, String title){
        fragmentString = title;
        tabPosition = position;
        userCreditRankBeans = new ArrayList<>();
        userCreditRankBeanList = new ArrayList<>();
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's list, then
     * rebinds everything.
     */
    public void setUserCreditRankBeans(List<UserCreditRankBean> userCreditRankBeans) {
        this.userCreditRankBeans.clear();
        this.userCreditRankBeans.addAll(userCreditRankBeans);
        notifyDataSetChanged();
    }

    public void setUserCreditRankBeanList(List<UserCreditRankBean> list){
        this.userCreditRankBeanList.clear();
        this.userCreditRankBeanList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header, so three entries give a count of 4. An empty list gives 0,
        // so the header is not shown either.
        if (tabPosition == 0){
            return userCreditRankBeans ==null || userCreditRankBeans.isEmpty()? 0:userCreditRankBeans.size()+1;
        }else {
            return userCreditRankBeanList == null || userCreditRankBeanList.isEmpty() ? 0 : userCreditRankBeanList.size()+1;
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without a header, view type 0 still gets an inflated row, and binding skips it.
        if (headerView != null && viewType == 0){
            return new MyHolder(headerView);
        }
        if (context == null)
            context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.recycle_item_rank_layout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // Position 0 is the header and has no data to bind.
        if (getItemViewType(position) == 0){
            return;
        }
        UserCreditRankBean userCreditRankBean = new UserCreditRankBean();
        if (tabPosition == 0) {
            userCreditRankBean = userCreditRankBeans.get(position -1);
            textSource = userCreditRankBean.getCredit() +"学分";
        }else {
            userCreditRankBean = userCreditRankBeanList.get(position -1);
            long credit = userCreditRankBean.getReadTime();

            // Read time is in minutes. Below 60 the text is just the minutes; otherwise, for
            // example, 135 becomes 2 hours and 15 minutes.
            if (credit< 60) {
                textSource = String.valueOf(credit % 60) + "分钟";
            } else {
                textSource = String.valueOf(credit / 60) + "小时" + String.valueOf(credit % 60) + "分钟";
            }
        }

        long sort = userCreditRankBean.getSort();
        holder.rowTV.setText(String.valueOf(sort));
        // With login state 3, names longer than 8 characters become the prefix plus their first 8
        // characters, and shorter names become the prefix alone.
        if (UserManager.getInstance().getLoginState() == 3) {
            String name = userCreditRankBean.getUserName();
            if (name.length() > 8) {
                name = "游客_" + name.substring(0, 8);
            } else {
                name = "游客";
            }
            holder.nameTV.setText(name);
        } else {
            holder.nameTV.setText(userCreditRankBean.getUserName());
        }
        if (TextUtils.isEmpty(userCreditRankBean.getStructureName())){
            holder.departmentTV.setVisibility(View.GONE);
        }else {
            holder.departmentTV.setVisibility(View.VISIBLE);
            holder.departmentTV.setText(userCreditRankBean.getStructureName());
        }
        holder.scoreTV.setText(textSource);
        Glide.with(context).load(userCreditRankBean.getImage()).error(R.drawable.bg_mine_fragment_head)
                .placeholder(R.drawable.bg_mine_fragment_head)
                .bitmapTransform(new CropCircleTransformation(context)).into(holder.iconImage);
        // Ranks 1 to 3 get larger colored text, a full-size icon and a 72dp row. Every other rank
        // resets the text size, color, icon scale and row height, because recycled holders keep
        // the last values set.
        if (sort == 1 || sort == 2 || sort == 3) {
            holder.rowTV.setTextSize(16);
            if (sort == 1){
                holder.rowTV.setTextColor(context.getResources().getColor(R.color.first_place));
            }else if (sort == 2){
                holder.rowTV.setTextColor(context.getResources().getColor(R.color.second_place));
            }else {
                holder.rowTV.setTextColor(context.getResources().getColor(R.color.third_place));
            }
            ViewGroup.LayoutParams linearParams = holder.linearLayout.getLayoutParams();
            holder.iconImage.setScaleX(1f);
            holder.iconImage.setScaleY(1f);
            linearParams.height = BitmapUtils.dp2px(72);
            holder.linearLayout.setLayoutParams(linearParams);
        }else {
            holder.rowTV.setTextSize(14);
            holder.rowTV.setTextColor(context.getResources().getColor(R.color.content_color_666));
            holder.iconImage.setScaleX(0.9f);
            holder.iconImage.setScaleY(0.9f);
            ViewGroup.LayoutParams linearParams = holder.linearLayout.getLayoutParams();
            linearParams.height = BitmapUtils.dp2px(60);
            holder.linearLayout.setLayoutParams(linearParams);
        }

        if (tabPosition == 0){
            // Positions are shifted by one for the header, so the last entry sits at position
            // size. For 3 entries, position 3 hides its divider.
            if (position == userCreditRankBeans.size()){
                holder.line.setVisibility(View.GONE);
            }else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }else {
            if (position == userCreditRankBeanList.size()){
                holder.line.setVisibility(View.GONE);
            }else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return 0;
        }
        return 1;
    }

    class MyHolder extends RecyclerView.ViewHolder{

        private TextView rowTV, nameTV, departmentTV;
        private MoneyTextView scoreTV;
        private ImageView iconImage;
        private View line;
        private View linearLayout;

        public MyHolder(View view) {
            super(view);
            // The header view has none of the row's child views, so the lookups are skipped and
            // the fields stay null.
            if (view == headerView)
                return;
            linearLayout = view.findViewById(R.id.item_rank_ll);
            rowTV = view.findViewById(R.id.tv_row_rank);
            nameTV = view.findViewById(R.id.name_tv_rank);
            departmentTV = view.findViewById(R.id.department_tv);
            scoreTV = view.findViewById(R.id.score_tv_rank);
            iconImage = view.findViewById(R.id.icon_image_rank);
            line = view.findViewById(R.id.view_line_rank);
        }
    }


}
