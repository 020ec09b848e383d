/*
 * Shows a book's chapters grouped by volume under sticky headers, and opens the reader at a tapped
 * chapter. start passes the flat chapter list as a Serializable extra and the Book as a Parcelable
 * one. onCreate reads both and finishes if the list extra is absent or reading them throws.
 * formatList groups the chapters for ChapterListAdapter, while a tap sends the adapter's position
 * together with the ungrouped list to BookReaderActivity.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.norsavik.android.core.model.bean.BookChapterBean;
import com.norsavik.android.core.model.bean.VolumeChapterBean;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.readerview.bean.Book;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.ChapterListAdapter;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.quavivex.android.sfreader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class BookChapterActivity extends BaseActivity implements ChapterListAdapter.OnChapterClickListener {

    private RecyclerView refreshLayout;
    private long bookId;

    private ArrayList<BookChapterBean> chapterList;
    private ChapterListAdapter mAdaptr;

    private Book mBook;

    public static void start(Context context, ArrayList<BookChapterBean> chapterList, com.norsavik.android.reader.readerview.bean.Book book) {
        Intent intent = new Intent(context, BookChapterActivity.class);
        intent.putExtra("chapter_list", chapterList);
        intent.putExtra("bookbean",book);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_chapter);
        try {
            // A missing intent or a missing chapter extra closes the screen before any view is set
            // up.
            if (getIntent() == null || !getIntent().hasExtra("chapter_list")) {
                finish();
                return;
            }
            chapterList = (ArrayList<BookChapterBean>) getIntent().getSerializableExtra("chapter_list");
            // If the book extra is missing this is null, so the next line throws and the catch
            // shows a toast and finishes.
            com.norsavik.android.reader.readerview.bean.Book book = (com.norsavik.android.reader.readerview.bean.Book) getIntent().getParcelableExtra("bookbean");
            mBook=book;
            if (!TextUtils.isEmpty(book.getBookName())) {
                initToolBar(book.getBookName());
            } else {
                initToolBar(R.string.zqsw_catalog);
            }
            bookId = book.getId();
        } catch (Exception e) {
            ToastUtil.showToast(this, "入参有误");
            finish();
            return;
        }

        // This runs outside the try block and expects at least one chapter, because formatList
        // reads element 0.
        ArrayList<VolumeChapterBean> list = formatList(chapterList);
        refreshLayout = (RecyclerView) findViewById(R.id.refresh_recycler_book_chapter);
        mAdaptr = new ChapterListAdapter(this, list);
        mAdaptr.setLister(this);
        refreshLayout.setLayoutManager(new StickyHeaderLayoutManager());
        refreshLayout.setAdapter(mAdaptr);
        refreshLayout.addItemDecoration(new DividerItemDecoration(this));
    }


    @Override
    public void setPresenter() {

    }


    @Override
    public void onClick(int position) {
        // The position is passed as the adapter reports it, alongside the flat chapter list rather
        // than the grouped one.
        BookReaderActivity.openBookReader(this,mBook,chapterList,position);
    }

    /**
     * Walks the chapters in order and skips those with an empty volume id. When the volume id
     * changes, it closes the current group with a clone of subList and clears it. Trace for
     * volumes A, A, B: the first two go into subList, B closes group A with both, and as the last
     * item B opens a group holding subList itself. The add at the bottom then puts B into that
     * group.
     */
    private ArrayList<VolumeChapterBean> formatList(List<BookChapterBean> chapterList) {
        ArrayList<VolumeChapterBean> _list = new ArrayList<>();
        ArrayList<BookChapterBean> subList = new ArrayList<>();
        String vid = chapterList.get(0).getVolumeId();

        for (int i = 0; i < chapterList.size(); i++) {
            BookChapterBean bean = chapterList.get(i);
            if (!TextUtils.isEmpty(bean.getVolumeId())) {
                if (!vid.equals(bean.getVolumeId())) {
                    VolumeChapterBean v = new VolumeChapterBean();
                    v.setVolumeList((ArrayList<BookChapterBean>) subList.clone());
                    v.setVolumeName(subList.get(0).getVolumeName());
                    v.setVolumeId((subList.get(0).getVolumeId()));
                    _list.add(v);
                    subList.clear();
                }
                if (i == chapterList.size() - 1) {
                    VolumeChapterBean v = new VolumeChapterBean();
                    // subList is used directly, not cloned, so the chapter added just below still
                    // lands in this final group.
                    v.setVolumeList(subList);
                    v.setVolumeName((bean.getVolumeName()));
                    v.setVolumeId((bean.getVolumeId()));
                    _list.add(v);
                }
                subList.add(bean);
                vid = bean.getVolumeId();
            }

        }
        return _list;
    }

}
