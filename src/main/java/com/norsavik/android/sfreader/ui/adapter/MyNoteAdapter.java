/*
 * Shows a list of per-book note summaries in a RecyclerView, each row with a cover, title, author
 * and note count. updateData replaces the adapter's own list and addData appends to it, and both
 * redraw the whole list. onBindViewHolder reads rows back from that list by position. Tapping a
 * row passes that row's book id to the listener given to setListener; the listener is called
 * directly, so it has to be set before rows can be tapped.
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
import com.norsavik.android.core.model.bean.MyNoteBean;
import com.norsavik.android.reader.R;

import java.util.ArrayList;
import java.util.List;

public class MyNoteAdapter extends RecyclerView.Adapter<MyNoteAdapter.InnerViewHolder> {

    /**
     * The adapter owns this list: incoming lists are copied into it with addAll, so a caller can
     * reuse or change its own list afterwards.
     */
    private ArrayList<MyNoteBean> mData;
    private Context ctx;
    private OnNoteClickListener listener;

    public MyNoteAdapter(Context context) {
        ctx = context;
        mData = new ArrayList<MyNoteBean>();
    }

    public interface OnNoteClickListener{
        void onClick(long bookId);
    }

    public void setListener(OnNoteClickListener listener){
        this.listener = listener;
    }

    public void updateData(List<MyNoteBean> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<MyNoteBean> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.item_my_note, parent, false);
        return new InnerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        final MyNoteBean bean = mData.get(position);

        Glide.with(ctx)
                .load(bean.getCover())
                .placeholder(R.drawable.book_cover_default)
                .error(R.drawable.book_cover_default)
                .into(holder.mCover);
        holder.mTitle.setText(bean.bookName);
        holder.mAuthor.setText(bean.author);
        // A total of zero or less shows as "0". For example, a total of -1 gives "0" and a total
        // of 7 gives "7".
        if(bean.getTotal()>0){
            holder.mNoteNum.setText(String.valueOf(bean.total));
        }else {
            holder.mNoteNum.setText("0");
        }
        // A fresh click listener is set on each bind, so a recycled row reports the book it now
        // shows rather than the one it showed before.
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(bean.getBookId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private final View mLayout;
        private ImageView mCover;
        private TextView mTitle, mAuthor, mNoteNum;

        public InnerViewHolder(View itemView) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.m_layout);
            mCover = itemView.findViewById(R.id.m_cover);
            mTitle = itemView.findViewById(R.id.m_book_name);
            mAuthor = itemView.findViewById(R.id.m_author);
            mNoteNum = itemView.findViewById(R.id.m_note_num);
        }
    }
}
