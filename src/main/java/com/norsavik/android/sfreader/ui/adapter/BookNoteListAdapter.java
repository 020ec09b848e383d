/*
 * Lists the user's book notes (BookDigests) in two modes. In normal mode, tapping a row opens the
 * reader at that note, and each row's buttons open an edit or a delete dialog. In batch-edit mode,
 * each row shows a checkbox and its state is kept in mCheckStates, keyed by adapter position.
 * getSelectNotes reads that state back, and selectAll, clearSelect and setEdit rewrite it. The two
 * dialogs are created on first use and then reused, and currentPosition records which row last
 * opened one, so the caller's listener can tell which row to update.
 */
package com.norsavik.android.sfreader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.popwindow.BookDigestsEditDialog;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.reader.ui.widgets.BookDataDeleteDialog;
import com.norsavik.android.sfreader.R;

import java.util.ArrayList;
import java.util.List;

public class BookNoteListAdapter extends RecyclerView.Adapter<BookNoteListAdapter.InnerViewHolder> {



    /**
     * Owned by the adapter; setData copies into it, and getData returns this same live list rather
     * than a copy.
     */
    private ArrayList<BookDigests> data;
    private Context ctx;
    private boolean batchEdit = false;
    /**
     * Stays -1 until an edit or delete button has been clicked.
     */
    private int currentPosition = -1;

    private BookDigestsEditDialog bookDigestsEditDialog;
    private BookDataDeleteDialog bookDataDeleteDialog;

    private BookDigestsEditDialog.OnSaveDigestsListener editListener;
    private BookDataDeleteDialog.OnBookDataDeleteListener deleteListener;

    //记录用户勾选的复选框状态
    private SparseBooleanArray mCheckStates = new SparseBooleanArray();

    public BookNoteListAdapter(Context ctx,boolean batchEdit) {
        this.ctx = ctx;
        this.data = new ArrayList<>();
        this.batchEdit = batchEdit;
    }


    public void setData(List<BookDigests> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public List<BookDigests> getData(){
        return data;
    }

    /**
     * Switching mode in either direction drops every selection, so a new batch session starts
     * empty.
     */
    public void setEdit(boolean flag){
        this.batchEdit = flag;
        if(mCheckStates.size()>0){mCheckStates.clear();}
        notifyDataSetChanged();
    }

    /**
     * 获取选择的数据
     */
    public List<BookDigests> getSelectNotes(){
        // Returns null, not an empty list, when nothing is checked or there is no data, so callers
        // must check for null. For example, with 5 notes and positions 1 and 3 checked, it returns
        // notes 1 and 3 in list order.
        if(mCheckStates.size() < 1 || data.size() < 1){
            return null;
        }
        List<BookDigests> arrayList = new ArrayList<>();
        for(int i=0;i<data.size();i++){
            if(mCheckStates.get(i)){
                arrayList.add(data.get(i));
            }
        }
        return arrayList;
    }
    /**
     * 取消选择所有
     */
    public void clearSelect(){
        if(mCheckStates.size()>0){
            mCheckStates.clear();
        }
        notifyDataSetChanged();
    }

    public void selectAll(){
        // The old states are cleared first, then every position from 0 to size-1 is marked true.
        if(mCheckStates.size()>0){
            mCheckStates.clear();
        }
        for(int i=0;i<data.size();i++){
            mCheckStates.put(i,true);
        }
        notifyDataSetChanged();
    }

    public int getCurrentPosition(){
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition){
        this.currentPosition = currentPosition;
    }


    public void setEditListener(BookDigestsEditDialog.OnSaveDigestsListener listener){
        this.editListener = listener;
    }

    public void setDeleteListener(BookDataDeleteDialog.OnBookDataDeleteListener listener){
        this.deleteListener = listener;
    }

    @Override
    public BookNoteListAdapter.InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_book_note_view, parent, false);
        BookNoteListAdapter.InnerViewHolder holder = new BookNoteListAdapter.InnerViewHolder(view);
        return holder;
    }




    @Override
    public void onBindViewHolder(final BookNoteListAdapter.InnerViewHolder holder, final int position) {
        // position and bean are final, so the click listeners below act on the row as it was at
        // bind time.
        final BookDigests bean = data.get(position);
        holder.titleTv.setText(bean.getChapterName());
        holder.contentTv.setText(bean.getContent());
        holder.noteTv.setText(bean.getMsg());

        holder.editBtn.setFocusable(true);
        holder.delBtn.setFocusable(true);

        // The tag is set before setChecked runs further down, so any checked-change callback fired
        // during this bind writes to this row's index rather than to the row the recycled view
        // showed before.
        holder.noteCheckBox.setTag(position);
        if(batchEdit){
            holder.noteCheckBox.setVisibility(View.VISIBLE);
        }else{
            holder.noteCheckBox.setVisibility(View.GONE);
        }

        holder.bookNoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In batch mode, a tap on the row is ignored so that it cannot leave the selection
                // screen.
                if (batchEdit) {
                    return;
                }
                BookReaderActivity.openBookReader(ctx,bean.getBookId(),bean);
            }
        });

        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == editListener) {
                    return;
                }
                // The dialog is built once, with the first bean and the listener; later clicks
                // only swap in the new bean. The listener is attached only when the dialog is
                // built.
                if (null == bookDigestsEditDialog) {
                    bookDigestsEditDialog = new BookDigestsEditDialog(ctx,bean);
                    bookDigestsEditDialog.setOnSaveDigestsListener(editListener);
                }else{
                    bookDigestsEditDialog.setBookDigests(bean);
                }
                bookDigestsEditDialog.show();
                // This is recorded after show(), so the caller's save listener can look up which
                // row was edited.
                currentPosition = position;
            }
        });

        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == deleteListener) {
                    return;
                }
                // The delete dialog is built without a bean, so setBookDigests runs on every
                // click, including the first.
                if (null == bookDataDeleteDialog) {
                    bookDataDeleteDialog = new BookDataDeleteDialog(ctx);
                    bookDataDeleteDialog.setOnBookDataDeleteListener(deleteListener);
                }
                bookDataDeleteDialog.setBookDigests(bean);
                bookDataDeleteDialog.show();
                currentPosition = position;
            }
        });

        holder.noteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The position is read from the tag instead of the captured one, because the tag
                // is updated each time a recycled view is rebound.
                int position = (Integer) compoundButton.getTag();
                if(b){
                    mCheckStates.put(position,true);
                }else{
                    mCheckStates.delete(position);
                }
            }
        });

        // Unset positions default to false. If this call changes the box, the listener above
        // writes the same value back: true puts true again, and false deletes a key that was never
        // there.
        holder.noteCheckBox.setChecked(mCheckStates.get(position,false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private View bookNoteLayout;
        private CheckBox noteCheckBox;
        private TextView titleTv;
        private TextView contentTv;
        private TextView noteTv;
        private ImageView editBtn;
        private ImageView delBtn;

        private InnerViewHolder(View itemView) {
            super(itemView);
            bookNoteLayout = itemView.findViewById(R.id.rl_book_note_layout);
            noteCheckBox = (CheckBox) itemView.findViewById(R.id.cb_note_select);
            titleTv = (TextView)itemView.findViewById(R.id.tv_note_title);
            contentTv = (TextView)itemView.findViewById(R.id.tv_note_content);
            noteTv = (TextView)itemView.findViewById(R.id.tv_note_info);
            editBtn = (ImageView)itemView.findViewById(R.id.iv_note_edit);
            delBtn = (ImageView)itemView.findViewById(R.id.iv_note_del);
        }
    }
}
