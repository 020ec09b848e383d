/*
 * Lists the highlighted passages and notes (digests) of one book, each showing its chapter, text,
 * time and note message, with per-row jump, edit and delete actions. The book id from the
 * arguments drives getBookDigests in onCreate and getLocalBookDigests whenever the manager reports
 * a digest change. Both answers land in onBookDigests, which replaces the adapter's list. Edit and
 * delete each go through a single lazily created dialog that calls back into this fragment. The
 * fragment hands the change to the manager and, when the manager reports success, to the host
 * reader activity.
 */
package com.norsavik.android.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.core.utils.DateUtils;
import com.norsavik.android.reader.BaseFragment;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.Book;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.popwindow.BookDigestsEditDialog;
import com.norsavik.android.reader.ui.widgets.BookDataDeleteDialog;

import java.util.ArrayList;
import java.util.List;

public class CatalogNoteFragment extends BaseFragment<BookNoteContract.Presenter> implements
        BookDigestsAndNoteManager.OnBookMarkDigestsListener, BookDigestsEditDialog.OnSaveDigestsListener,
        BookNoteContract.View, BookDataDeleteDialog.OnBookDataDeleteListener {

    private Book book;
    private List<BookDigests> digestsList;
    private RecyclerView recyclerView;
    private CatalogNoteAdapter catalogNoteAdapter;
    private BookReaderActivity bookReaderActivity;

    private View emptyLayout;

    /**
     * Created on the first delete tap and reused afterwards; its target digest is reset before
     * every show.
     */
    private BookDataDeleteDialog bookDataDeleteDialog;
    /**
     * Created on the first edit tap with that row's digest; later taps swap the digest in through
     * setBookDigests.
     */
    private BookDigestsEditDialog bookDigestsEditDialog;

    public static CatalogNoteFragment newInstance(Book book) {
        CatalogNoteFragment fragment = new CatalogNoteFragment();
        Bundle args = new Bundle();
        args.putParcelable("book", book);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = getArguments().getParcelable("book");
        presenter.getBookDigests(book.getId());
        digestsList = new ArrayList<>();

        // Stays registered until onDestroy, so digest changes trigger reloads even while the view
        // is torn down.
        BookDigestsAndNoteManager.getInstance().registerBookDataChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog_note, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyLayout = view.findViewById(R.id.empty_layout);

        catalogNoteAdapter = new CatalogNoteAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(catalogNoteAdapter);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BookReaderActivity host receives jump, update and delete calls. Otherwise the
        // field stays null and those calls are skipped.
        if (context != null && context instanceof BookReaderActivity) {
            bookReaderActivity = (BookReaderActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that later dialog callbacks and row clicks skip the activity.
        bookReaderActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BookDigestsAndNoteManager.getInstance().unRegisterBookDataChangedListener(this);
    }

    /**
     * Bookmark changes do not affect this list, so this callback is left empty.
     */
    @Override
    public void onBookMarkChanged() {
    }

    @Override
    public void onBookDigests(List<BookDigests> digestList) {
        // A null result becomes an empty list and shows the empty layout, since getItemCount reads
        // digestsList.
        digestsList.clear();
        if (digestList != null) {
            digestsList.addAll(digestList);
        }
        if (catalogNoteAdapter.getItemCount() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        catalogNoteAdapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter() {
        presenter = new BookNotePresenter();
    }

    @Override
    public void onBookDigestsChanged() {
        // Reloads from local storage; the result arrives in onBookDigests.
        presenter.getLocalBookDigests(book.getId());
    }

    @Override
    public void onSave(BookDigests bookDigests) {
        // 更新笔记并上传
        if (BookDigestsAndNoteManager.getInstance().updateDigestsAndUpload(bookDigests)) {
            // The activity is told only when the manager reports success.
            if (bookReaderActivity != null) {
                bookReaderActivity.updateBookDigests(bookDigests);
            }
        }

        // Rows are redrawn whatever the manager returned.
        catalogNoteAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDigestsDeleteListener(BookDigests bookDigests) {
        // The activity is told only when the manager reports success. This list itself is not
        // edited here and changes only through onBookDigests.
        if (BookDigestsAndNoteManager.getInstance().deleteDigests(bookDigests)) {
            if (bookReaderActivity != null) {
                bookReaderActivity.deleteBookDigests(bookDigests);
            }
        }
    }

    /**
     * Reads digestsList from the fragment and routes row actions to the fragment's shared dialogs
     * and host activity.
     */
    public class CatalogNoteAdapter extends RecyclerView.Adapter<CatalogNoteAdapter.NoteViewHolder> {

        public class NoteViewHolder extends RecyclerView.ViewHolder {
            View noteLayout;
            TextView chapterName;
            TextView contentTv;
            TextView timeTv;
            TextView msgTv;

            ImageView noteEditIv;
            ImageView noteDeleteIv;

            public NoteViewHolder(View itemView) {
                super(itemView);
                noteLayout = itemView;
                chapterName = (TextView) itemView.findViewById(R.id.chapter_name);
                contentTv = (TextView) itemView.findViewById(R.id.booknote_content);
                timeTv = (TextView) itemView.findViewById(R.id.time);
                msgTv = (TextView) itemView.findViewById(R.id.booknote_msg);
                noteEditIv = (ImageView) itemView.findViewById(R.id.booknote_edit);
                noteDeleteIv = (ImageView) itemView.findViewById(R.id.booknote_delete);
            }
        }

        @Override
        public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.recycler_note_item, parent, false);
            NoteViewHolder holder = new NoteViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(NoteViewHolder holder, int position) {
            final BookDigests bookDigests = digestsList.get(position);
            holder.chapterName.setText(bookDigests.getChapterName());
            holder.contentTv.setText(bookDigests.getContent());
            holder.timeTv.setText(DateUtils.convertTimeToFormat(bookDigests.getDate()));
            // A null or empty message shows as the placeholder "无" after the "笔记：" label.
            String msg = TextUtils.isEmpty(bookDigests.getMsg()) ? "无" : bookDigests.getMsg();
            holder.msgTv.setText("笔记：" + msg);

            holder.noteEditIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bookDigestsEditDialog == null) {
                        // The save listener is set only once, here, because later edits reuse this
                        // same dialog.
                        bookDigestsEditDialog = new BookDigestsEditDialog(getContext(), bookDigests);
                        bookDigestsEditDialog.setOnSaveDigestsListener(CatalogNoteFragment.this);
                    } else {
                        bookDigestsEditDialog.setBookDigests(bookDigests);
                    }
                    bookDigestsEditDialog.show();
                }
            });

            holder.noteDeleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bookDataDeleteDialog == null) {
                        bookDataDeleteDialog = new BookDataDeleteDialog(getContext());
                        bookDataDeleteDialog.setOnBookDataDeleteListener(CatalogNoteFragment.this);
                    }
                    // Set on every tap, so the reused dialog always targets the row just pressed.
                    bookDataDeleteDialog.setBookDigests(bookDigests);
                    bookDataDeleteDialog.show();
                }
            });

            // A tap elsewhere on the row asks the host activity to jump to this digest in the
            // reader.
            holder.noteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bookReaderActivity != null) {
                        bookReaderActivity.gotoBookDigests(bookDigests);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return digestsList.size();
        }
    }

}
