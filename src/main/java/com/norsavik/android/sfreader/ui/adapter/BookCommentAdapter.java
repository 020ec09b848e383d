/*
 * Shows a list of comments in a RecyclerView, one row per CommentBean held in the adapter's own
 * list. updateData replaces that list and addData appends to it, and both end with a full refresh.
 * Each row shows a circular avatar, a formatted time, a name and, when there is one, the comment
 * text.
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
import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.core.utils.DateUtils;
import com.norsavik.android.sfreader.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class BookCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    /**
     * The adapter owns this list; callers' lists are copied into it, so a caller can reuse or
     * clear its own list afterwards.
     */
    private List<CommentBean> list;

    public BookCommentAdapter(Context ctx) {
        this.ctx = ctx;
        this.list = new ArrayList<>();
    }

    public void updateData(List<CommentBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<CommentBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_book_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast always succeeds, because onCreateViewHolder only ever creates
        // CommentViewHolder.
        CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
        CommentBean bean = list.get(position);
        // The avatar is cropped to a circle, and the default portrait shows while it loads or when
        // the load fails.
        Glide.with(ctx).load(bean.getUserHead()).placeholder(R.drawable.portrait_null).error(R.drawable.portrait_null).bitmapTransform(new CropCircleTransformation(ctx)).into(commentViewHolder.header);
        commentViewHolder.timeTV.setText(DateUtils.formatCommentTime(bean.getCreateTime()));
        // An empty or null name gets a fixed fallback label instead of a blank line.
        if(TextUtils.isEmpty(bean.getName())){
            commentViewHolder.nameTV.setText("游客");
        }else{
            commentViewHolder.nameTV.setText(bean.getName());
        }
        // Visibility is set in both branches because rows are recycled. Without the VISIBLE call,
        // a row once hidden for an empty comment would stay hidden for a later comment with text.
        if (!TextUtils.isEmpty(bean.commentContent)) {
            commentViewHolder.contentTV.setVisibility(View.VISIBLE);
            commentViewHolder.contentTV.setText(bean.commentContent);
        } else {
            commentViewHolder.contentTV.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView header;
        private TextView nameTV, timeTV, contentTV;

        CommentViewHolder(View view) {
            super(view);
            header = (ImageView) view.findViewById(R.id.iv_user_icon);
            nameTV = (TextView) view.findViewById(R.id.tv_comment_name);
            timeTV = (TextView) view.findViewById(R.id.tv_comment_time);
            contentTV = (TextView) view.findViewById(R.id.tv_comment_content);
        }
    }
}
