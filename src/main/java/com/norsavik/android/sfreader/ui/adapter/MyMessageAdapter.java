/*
 * Lists user messages with a title, formatted time, content and a dot that shows until the
 * message's read state in ZQUserMessageDatabase is 1. Tapping a row parses the message type and
 * opens the matching book, audio, news, video, cloud file or push screen for the message's object
 * id. It then logs a click action and marks the message read. Any exception along the way, such as
 * a non-numeric type, is caught and shown as a toast.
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

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.database.ZQUserMessageDatabase;
import com.norsavik.android.core.model.bean.UserMessageBean;
import com.norsavik.android.core.utils.DateUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.bookstore.AudioDetailActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;
import com.norsavik.android.sfreader.ui.cloudfile.CloudFileActivity;
import com.norsavik.android.sfreader.ui.news.EnterpriseNewsActivity;
import com.norsavik.android.sfreader.ui.push.PushMessageNotice;
import com.norsavik.android.sfreader.ui.push.PushMessageUrl;
import com.norsavik.android.sfreader.ui.video.VideoPlayDetailActivity;
import com.quavivex.android.sfreader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyMessageAdapter extends RecyclerView.Adapter<MyMessageAdapter.InnerViewHolder> {

    private Context ctx;
    private ArrayList<UserMessageBean> mData;

    public MyMessageAdapter(Context ctx) {
        this.ctx = ctx;
        mData = new ArrayList<UserMessageBean>();
    }

    /**
     * Replaces rather than appends: existing rows are cleared before data is added.
     */
    public void addData(List<UserMessageBean> data) {
        if (mData.size() > 0) {
            mData.clear();
        }
        mData.addAll(data);

        notifyDataSetChanged();
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_my_message, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        final UserMessageBean bean = mData.get(position);
        // The read state is looked up in the database on every bind, so the dot reflects the
        // stored state rather than a field of the bean.
        if (ZQUserMessageDatabase.getMessageReadState(bean.getId()) == 1) {
            holder.mDot.setVisibility(View.GONE);
        } else {
            holder.mDot.setVisibility(View.VISIBLE);
        }
        holder.mTitle.setText(bean.getTitle());
        holder.mTime.setText(DateUtils.convertTimeToFormat(bean.getCreateTime()));
        holder.mContent.setText(bean.getMsgContent());
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A missing or non-numeric type throws here and ends in the toast below.
                    int type = Integer.parseInt(bean.getMsgType());
                    // An empty object id ends the tap with nothing opened or recorded, except for
                    // types 5 and 6, which still open a push screen.
                    if (TextUtils.isEmpty(bean.getObjectId()) && type != 6 && type != 5) {
                        return;
                    }
                    if (1 == type) {
                        //课程详情
                        if ("2".equals(bean.bookType)) {
                            AudioDetailActivity.start(ctx, bean.getObjectId());
                        } else {
                            BookDetailActivity.start(ctx, bean.getObjectId());
                        }
                    } else if (4 == type) {
                        //云盘文件
                        CloudFileActivity.start(ctx, bean.getObjectId());
                    } else if (2 == type) {
                        //教学/要闻
                        EnterpriseNewsActivity.start(ctx, bean.getObjectId(), bean.getTitle());
                    } else if (3 == type) {
                        //云讲堂
                        VideoPlayDetailActivity.start(ctx, bean.getObjectId());
                    } else if (5 == type) {
                        //推送消息
                        PushMessageNotice.start(ctx, bean.getObjectId(), bean.getTitle());
                    } else if (6 == type) {
                        //推送消息为连接打开形式
                        PushMessageUrl.start(ctx, bean.getObjectId(), bean.getTitle(), false);
                    } else if (7 == type) {
                        // Type 7 also opens the book detail, but without the bookType check.
                        BookDetailActivity.start(ctx, bean.getObjectId());
                    }
                    //统计
                    ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Profile_Message_Click,
                            "messageId=" + bean.getObjectId() + "&" + UserAction.TimeStamp + System.currentTimeMillis());
                    // Reached for any parsed type, including types outside 1 to 7 that open
                    // nothing. No notify call follows, so the dot disappears only when the row is
                    // next bound.
                    ZQUserMessageDatabase.setMessageReadState(bean.getId(), 1);
                } catch (Exception e) {
                    // Catches exceptions from parsing, starting a screen or the database calls. If
                    // one of these throws before the read mark is written, the stored read state
                    // is left as it was.
                    ToastUtil.showToast(ctx, "无效的消息Id");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the row views; mLayout, not the whole item view, receives the tap.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private final View mLayout;
        private final ImageView mDot;
        private final TextView mTitle;
        private final TextView mTime;
        private final TextView mContent;

        public InnerViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.id_item_layout_default);
            mDot = (ImageView) view.findViewById(R.id.id_item_iv_dot);
            mTitle = (TextView) view.findViewById(R.id.id_item_tv_title);
            mTime = (TextView) view.findViewById(R.id.id_item_tv_time);
            mContent = (TextView) view.findViewById(R.id.id_item_tv_content);
        }
    }
}
