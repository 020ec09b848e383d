/*
 * Lists the notes and digests of one book and lets the user edit or delete them one at a time or
 * in batches. The book id comes from the BOOK_ID extra and goes to BookNoteListPresenter, which
 * answers through onData, errorData, and refresh after a batch delete. Single edits and deletes
 * call BookDigestsAndNoteManager directly and patch the adapter in place using its current
 * position, reloading the list when no position is set. The batchEdit and selectAll flags follow
 * the edit bar and the select-all icon, and refresh resets both.
 */
package com.norsavik.android.sfreader.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.popwindow.BookDigestsEditDialog;
import com.norsavik.android.reader.ui.widgets.BookDataDeleteDialog;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.BookNoteListAdapter;
import com.norsavik.android.sfreader.ui.bookmark.BookNoteListContract;
import com.norsavik.android.sfreader.ui.bookmark.BookNoteListPresenter;
import com.quavivex.android.sfreader.util.ToastUtil;

import java.util.List;

public class UserBookNoteActivity extends BaseActivity<BookNoteListContract.Presenter> implements View.OnClickListener,
        BookDigestsEditDialog.OnSaveDigestsListener, BookDataDeleteDialog.OnBookDataDeleteListener, BookNoteListContract.View {

    /**
     * Stays 0 when the activity is started without the BOOK_ID extra.
     */
    private long mBookId = 0;

    //列表相关的布局
    private RecyclerView refreshLayout;
    private BookNoteListAdapter mAdapter;
    private View emptyView;

    private TextView mEdit;
    private View mEditLay;
    private TextView mSelectAll;
    private View mDelete;

    /**
     * True while batch mode is on; in that mode the adapter shows selection state and the edit bar
     * is visible.
     */
    private boolean batchEdit = false;

    /**
     * Tracks the select-all toggle, so its icon and the adapter's selection change together.
     */
    private boolean selectAll = false;


    /**
     * Passes the book id as a long extra under BOOK_ID.
     */
    public static void start(Context context, long bookId) {
        Intent intent = new Intent();
        intent.putExtra("BOOK_ID", bookId);
        intent.setClass(context, UserBookNoteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note);
        initToolBar(R.string.title_note);

        initView();

        mBookId = getIntent().getLongExtra("BOOK_ID", 0);

        presenter.getBookNoteList(mBookId);
    }

    @Override
    public void setPresenter() {
        presenter = new BookNoteListPresenter();
    }

    private void initView() {
        mBookId = getIntent().getLongExtra("BOOK_ID", 0);
        mEdit = (TextView) findViewById(R.id.v_edit);
        mEditLay = findViewById(R.id.v_edit_lay);
        mSelectAll = (TextView) findViewById(R.id.v_select_all);
        mDelete = findViewById(R.id.v_delete);
        refreshLayout = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.id_empty_view);
        mAdapter = new BookNoteListAdapter(this, false);
        // The activity listens for the adapter's delete and edit actions, so they arrive at
        // onDigestsDeleteListener and onSave.
        mAdapter.setDeleteListener(this);
        mAdapter.setEditListener(this);
        refreshLayout.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setAdapter(mAdapter);
        // The batch edit bar starts hidden and appears only when v_edit turns batch mode on.
        mEditLay.setVisibility(View.GONE);
        mSelectAll.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mEdit.setOnClickListener(this);
    }

    @Override
    public void onData(List<BookDigests> digests) {
        // Shows the list and hides the empty view. The adapter gets the new data, then a full
        // redraw.
        refreshLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        mAdapter.setData(digests);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void errorData(Throwable e) {
        // On failure the empty view replaces the list before the shared network error handling
        // runs.
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        this.onNetworkError(e);
    }

    @Override
    public void refresh() {
        // Shows the delete-success toast, reloads the list and leaves batch mode.
        ToastUtil.showToast(this, R.string.delete_success);
        // Reloads the list and leaves batch mode: the adapter, both flags, the select-all icon and
        // the edit bar all go back to their initial state.
        presenter.getBookNoteList(mBookId);
        mAdapter.setEdit(false);
        batchEdit = false;
        selectAll = false;
        // Resets the icon to unselected to match selectAll being false.
        mSelectAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.large_input_select), null, null, null);
        mEditLay.setVisibility(View.GONE);
    }



    @Override
    public void onDigestsDeleteListener(BookDigests digests) {
        // The adapter changes only if the manager reports success. For example, deleting the row
        // at position 2 removes index 2 in place. A position of -1 means no row was recorded, so
        // the whole list is reloaded.
        if(BookDigestsAndNoteManager.getInstance().deleteDigests(digests)){
            if (mAdapter.getCurrentPosition() != -1) {
                mAdapter.getData().remove(mAdapter.getCurrentPosition());
                mAdapter.notifyDataSetChanged();
            } else {
                presenter.getBookNoteList(mBookId);
            }
        }
        // The position is reset whatever the outcome, so a later callback cannot reuse an old
        // index.
        mAdapter.setCurrentPosition(-1);
    }

    @Override
    public void onSave(BookDigests digests) {
        // Works like delete: after a successful update, the saved digest replaces the entry at the
        // recorded index, or the list is reloaded when no index is set.
        if(BookDigestsAndNoteManager.getInstance().updateDigestsAndUpload(digests)){
            if (mAdapter.getCurrentPosition() != -1) {
                mAdapter.getData().set(mAdapter.getCurrentPosition(), digests);
                mAdapter.notifyDataSetChanged();
            } else {
                presenter.getBookNoteList(mBookId);
            }
        }
        // Cleared here as well, for the same reason as in delete.
        mAdapter.setCurrentPosition(-1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_delete:
                List<BookDigests> selectNotes = mAdapter.getSelectNotes();
                // Nothing happens when no note is selected; the adapter is passed to the presenter
                // along with the selection.
                if (selectNotes != null && selectNotes.size() > 0) {
                    presenter.batchDeleteNote(selectNotes, mAdapter);
                }
                break;
            case R.id.v_edit:
                // Toggles batch mode, then redraws every row so each one shows or hides its
                // selection control.
                batchEdit = !batchEdit;
                mAdapter.setEdit(batchEdit);
                mAdapter.notifyDataSetChanged();
                if (batchEdit) {
                    mEditLay.setVisibility(View.VISIBLE);
                } else {
                    mEditLay.setVisibility(View.GONE);
                }
                break;
            case R.id.v_select_all:
                // Toggles select-all, swapping the icon and either selecting every note or
                // clearing the selection.
                selectAll = !selectAll;
                if (selectAll) {
                    mSelectAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.large_input_selected), null, null, null);
                    mAdapter.selectAll();
                } else {
                    mSelectAll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.large_input_select), null, null, null);
                    mAdapter.clearSelect();
                }
                break;
            default:
                break;
        }
    }


}
