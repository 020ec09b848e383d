/*
 * Lists the bookmarks of one book and lets the user open one or delete several at once. The book
 * comes in as a parcelable argument, and its id drives presenter loads: first through getBookMarks
 * in onCreate, then through getLocalBookMarks whenever the bookmark manager reports a change. Both
 * loads end in onBookMarks, which replaces the list the adapter reads. A long press puts every row
 * into select mode, where taps toggle entries in a position-keyed map. The delete button turns
 * those positions into bookmarks, removes them through the manager and the host reader activity,
 * then leaves select mode.
 */
package com.norsavik.android.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavik.android.core.utils.DateUtils;
import com.norsavik.android.reader.BaseFragment;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.Book;
import com.norsavik.android.reader.readerview.bean.BookMark;
import com.norsavik.android.reader.ui.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CatalogMarkFragment extends BaseFragment<BookMarkContract.Presenter> implements
        BookDigestsAndNoteManager.OnBookMarkDigestsListener, BookMarkContract.View {

    private Book book;
    private List<BookMark> bookMarkList;
    private RecyclerView recyclerView;
    private CatalogMarkAdapter catalogMarkAdapter;
    private BookReaderActivity bookReaderActivity;

    private View deleteLayout;
    private View emptyLayout;

    private Button cancelBtn;

    private Button deleteBtn;

    /**
     * True while rows show checkboxes and the bottom delete bar is visible; taps then toggle
     * selection instead of opening a bookmark.
     */
    private boolean isSelectMode = false;
    /**
     * Holds the adapter positions of the checked rows, each mapped to true. Unchecking deletes the
     * key rather than storing false, so size() equals the number of checked rows.
     */
    private SparseBooleanArray selectMap;

    public static CatalogMarkFragment newInstance(Book book) {
        CatalogMarkFragment fragment = new CatalogMarkFragment();
        Bundle args = new Bundle();
        args.putParcelable("book", book);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = getArguments().getParcelable("book");
        isSelectMode = false;
        presenter.getBookMarks(book.getId());
        bookMarkList = new ArrayList<>();
        selectMap = new SparseBooleanArray();

        // Registered here and removed in onDestroy, so change callbacks reach this fragment for
        // its whole lifetime, including while its view is gone.
        BookDigestsAndNoteManager.getInstance().registerBookDataChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog_mark, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyLayout = view.findViewById(R.id.empty_layout);
        deleteLayout = view.findViewById(R.id.bookmark_bottom_layout);
        // The delete bar starts hidden, and setSelectMode is the only code that shows it.
        deleteLayout.setVisibility(View.GONE);
        cancelBtn = (Button) view.findViewById(R.id.delete_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectMode(false);
            }
        });

        deleteBtn = (Button) view.findViewById(R.id.delete_ok);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked rows are removed from the map, so an empty map means nothing is
                // checked.
                if (selectMap.size() == 0) {
                    Toast.makeText(getContext(), "请选择要删除的书签", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<BookMark> deleteList = new ArrayList<>();
                // A SparseBooleanArray returns its keys in ascending order, so checking rows 2 and
                // 0 yields deleteList [row 0, row 2] in list order.
                for (int i = 0; i < selectMap.size(); i++) {
                    int key = selectMap.keyAt(i);
                    deleteList.add(bookMarkList.get(key));
                }

                // The local list is not edited here; it only changes when onBookMarks delivers new
                // data.
                BookDigestsAndNoteManager.getInstance().deleteBookMarks(deleteList);
                if (bookReaderActivity != null) {
                    bookReaderActivity.deleteBookMarks(deleteList);
                }
                // Leaving select mode clears the map, so stale positions cannot point at shifted
                // rows after the list reloads.
                setSelectMode(false);
            }
        });
        catalogMarkAdapter = new CatalogMarkAdapter();
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(catalogMarkAdapter);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BookReaderActivity host can receive navigation and deletion calls. Under any
        // other host the field stays null and those calls are skipped.
        if (context != null && context instanceof BookReaderActivity) {
            bookReaderActivity = (BookReaderActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that click handlers running later see null and do nothing.
        bookReaderActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BookDigestsAndNoteManager.getInstance().unRegisterBookDataChangedListener(this);
    }

    /**
     * Digest changes are ignored here; only bookmark changes trigger a reload.
     */
    @Override
    public void onBookDigestsChanged() {
        // do nothing
    }

    @Override
    public void setPresenter() {
        presenter = new BookMarkPresenter();
    }

    @Override
    public void onBookMarks(List<BookMark> bookMarks) {
        // A null result is treated as an empty list, which shows the empty layout.
        bookMarkList.clear();
        if (bookMarks != null) {
            bookMarkList.addAll(bookMarks);
        }
        // getItemCount reads bookMarkList, so this check reflects the list that was just filled.
        if (catalogMarkAdapter.getItemCount() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        catalogMarkAdapter.notifyDataSetChanged();
    }

    /**
     * Any switch, on or off, discards the current selection and rebinds every row so that
     * checkboxes and click handlers match the new mode.
     */
    public void setSelectMode(boolean isSelect) {
        selectMap.clear();
        this.isSelectMode = isSelect;
        if (isSelectMode) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);

        }
        catalogMarkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBookMarkChanged() {
        // Reloads through the local query rather than getBookMarks; the result comes back through
        // onBookMarks.
        presenter.getLocalBookMarks(book.getId());
    }

    /**
     * Binds bookMarkList rows and reads the fragment's isSelectMode and selectMap directly, so it
     * must be refreshed whenever either of them changes.
     */
    public class CatalogMarkAdapter extends RecyclerView.Adapter<CatalogMarkAdapter.MarkViewHolder> {

        public class MarkViewHolder extends RecyclerView.ViewHolder {
            View markLayout;
            TextView chapterName;
            TextView contentTv;
            TextView timeTv;
            ImageView markIv;

            public MarkViewHolder(View itemView) {
                super(itemView);
                markLayout = itemView;
                chapterName = (TextView) itemView.findViewById(R.id.chapter_name);
                contentTv = (TextView) itemView.findViewById(R.id.content);
                timeTv = (TextView) itemView.findViewById(R.id.time);
                markIv = (ImageView) itemView.findViewById(R.id.bookmark_select);
            }
        }

        @Override
        public MarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.recycler_mark_item, parent, false);
            MarkViewHolder holder = new MarkViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MarkViewHolder holder, int position) {
            final BookMark bookMark = bookMarkList.get(position);
            holder.chapterName.setText(bookMark.getChapterName());
            holder.contentTv.setText(bookMark.getBookMarkName());
            holder.timeTv.setText(DateUtils.convertTimeToFormat(bookMark.getDate()));

            if (isSelectMode) {
                holder.markIv.setVisibility(View.VISIBLE);
                // Selection is looked up by the current adapter position, which is the same key
                // the click handler writes.
                if (selectMap.get(holder.getAdapterPosition(), false)) {
                    holder.markIv.setImageResource(R.drawable.circle_checkbox_ok);
                } else {
                    holder.markIv.setImageResource(R.drawable.circle_checkbox);
                }
                // Toggling updates only this row's icon and the map, with no rebind; the delete
                // button reads the map later.
                holder.markLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectMap.get(holder.getAdapterPosition(), false)) {
                            selectMap.delete(holder.getAdapterPosition());
                            holder.markIv.setImageResource(R.drawable.circle_checkbox);
                        } else {
                            selectMap.put(holder.getAdapterPosition(), true);
                            holder.markIv.setImageResource(R.drawable.circle_checkbox_ok);
                        }
                    }
                });

                // Clears any long-press handler left from a normal-mode bind of this recycled
                // holder, so a long press in select mode does not reset the selection.
                holder.markLayout.setOnLongClickListener(null);
            } else {
                holder.markIv.setVisibility(View.GONE);
                holder.markLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bookReaderActivity != null) {
                            bookReaderActivity.gotoBookMark(bookMark);
                        }
                    }
                });

                // Entering select mode this way does not check the pressed row. setSelectMode
                // clears the map, and the user then taps rows to check them.
                holder.markLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        setSelectMode(true);
                        return true;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return bookMarkList.size();
        }
    }
}
