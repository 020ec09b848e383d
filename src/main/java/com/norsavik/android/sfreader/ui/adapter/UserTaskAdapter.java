/*
 * Shows study tasks, each with an icon and label picked by task type, a join date, the time spent
 * and a title. updateData replaces the adapter's list and addData appends to it. Both trigger a
 * full redraw, and binding reads rows back by position.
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

import com.norsavik.android.core.model.bean.StudyTaskBean;
import com.norsavik.android.reader.R;

import java.util.ArrayList;
import java.util.List;

public class UserTaskAdapter extends RecyclerView.Adapter<UserTaskAdapter.InnerViewHolder> {
    private final Context ctx;
    private final ArrayList<StudyTaskBean> list;

    public UserTaskAdapter(Context context) {
        ctx = context;
        list = new ArrayList<>();
    }

    public void updateData(List<StudyTaskBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<StudyTaskBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_user_task, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        StudyTaskBean bean = list.get(position);
        // Types 1, 2 and 3 map to live, course and question. Any other value gets the book icon,
        // and its type text is left empty.
        switch (bean.getType()){
            case 1:
                holder.icon.setBackground(ctx.getResources().getDrawable(R.drawable.study_task_live));
                holder.typeString.setText(ctx.getString(R.string.live));
                break;
            case 2:
                holder.icon.setBackground(ctx.getResources().getDrawable(R.drawable.study_task_course));
                holder.typeString.setText(ctx.getString(R.string.course));
                break;
            case 3:
                holder.icon.setBackground(ctx.getResources().getDrawable(R.drawable.study_task_review));
                holder.typeString.setText(ctx.getString(R.string.task_quesion));
                break;
            default:
                holder.icon.setBackground(ctx.getResources().getDrawable(R.drawable.study_task_book));
                holder.typeString.setText("");
                break;
        }
        String startTime;
        // The start time is cut to its first 10 characters. For example, a 16-character string
        // keeps characters 0 to 9, a 7-character string is kept whole, and a null or empty value
        // becomes "".
        if(TextUtils.isEmpty(bean.getStartTime())){
            startTime = "";
        }else {
            startTime = bean.getStartTime().length() > 10 ? bean.getStartTime().substring(0,10) : bean.getStartTime();
        }

        // join_time is a format string that takes the trimmed start time as its argument.
        holder.joinTime.setText(ctx.getString(R.string.join_time,startTime));
        // A fixed unit suffix is appended after cost_time has been formatted with the user time.
        holder.costTime.setText(ctx.getString(R.string.cost_time,bean.getUserTime())+"分钟");
        holder.content.setText(bean.getTitle());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class InnerViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView typeString, joinTime, costTime, content;

        public InnerViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.task_icon);
            typeString = itemView.findViewById(R.id.task_type);
            joinTime = itemView.findViewById(R.id.task_join_time);
            costTime = itemView.findViewById(R.id.task_cost_time);
            content = itemView.findViewById(R.id.task_content);
        }
    }
}
