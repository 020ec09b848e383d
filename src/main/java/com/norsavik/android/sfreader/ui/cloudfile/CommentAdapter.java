/*
 * Adapts a comment list to RecyclerView, with an optional header at position 0. When headerView is
 * set, position 0 gets view type 0 and is bound to that view, and every comment sits one position
 * later; without a header every row is a comment. The list passed in is kept by reference, so
 * changes to it show after a notify call.
 */
package com.norsavik.android.sfreader.ui.cloudfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.utils.ZQUtils;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CommentBean> comments;
    private Context context;
    private View headerView;

    public CommentAdapter(Context context, List<CommentBean> comments, View headerView) {
        this.context = context;
        this.comments = comments;
        this.headerView = headerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        if (i == 0) {
            return new HeaderViewHolder(headerView);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_cloud_file_comment, parent, false);
            return new CommentViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {


        if (viewHolder instanceof CommentViewHolder) {
            CommentViewHolder holder = (CommentViewHolder) viewHolder;

            // Steps back past the header, for example adapter position 3 with a header reads
            // comments.get(2).
            int index = headerView != null ? i - 1 : i;

            CommentBean bean = comments.get(index);
            String name = bean.getName();

            holder.userAccount.setText(name);

            ZQUtils.displayImageAsync(context, bean.userHead, holder.userAvatar);
            holder.commentDate.setText(bean.createTime);
            holder.commentContent.setText(bean.commentContent);
        }

    }

    @Override
    public int getItemCount() {
        // Adds one row for the header when present, for example 5 comments plus a header gives 6.
        return comments.size() + (headerView == null ? 0 : 1);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView userAvatar;
        TextView userAccount;
        TextView commentDate;
        TextView commentContent;

        public CommentViewHolder(View view) {
            super(view);
            userAvatar = view.findViewById(R.id.iv_comment_avatar);
            userAccount = view.findViewById(R.id.tv_comment_account);
            commentDate = view.findViewById(R.id.tv_comment_date);
            commentContent = view.findViewById(R.id.tv_comment_content);
        }
    }

}
