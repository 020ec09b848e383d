/*
 * Shows one book's detail screen: the book's info sits in a header view above a list of its
 * comments. Start builds the intent and onCreate reads the "content_id" extra back. It asks the
 * presenter for the detail (which then loads the chapters) and for the first comment page. Results
 * come back through displayDetail, displayChapter, displayComment and noCommentData, which fill
 * the fields that the click handlers read later. initView must run before initData, because the
 * presenter callbacks write into the views it looks up. A user-action record is written on entry
 * and on destroy, and a running download subscription is disposed when the screen is destroyed.
 */
package com.norsavik.android.sfreader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.BookChapterBean;
import com.norsavik.android.core.model.bean.CommentBean;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.db.BookDownloadManager;
import com.norsavik.android.reader.readerview.bean.Book;
import com.norsavik.android.reader.readerview.bean.Status;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.sfreader.nim.dialog.NimSharePOP;
import com.norsavik.android.sfreader.ui.BaseActivity;
import com.norsavik.android.sfreader.ui.adapter.BookCommentAdapter;
import com.norsavik.android.sfreader.ui.other.AddCommentActivity;
import com.norsavik.android.sfreader.ui.shelf.ContentShelfActivity;
import com.norsavik.android.sfreader.ui.widgets.ExpandableTextView;
import com.norsavik.android.sfreader.ui.widgets.dialog.CommonBottomDialog;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.DividerItemDecoration;
import com.norsavik.android.sfreader.ui.widgets.recyclerview.RefreshRecyclerView;
import com.norsavik.android.sfreader.utils.NumberUtils;
import com.quavivex.android.sfreader.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情
 */
public class BookDetailActivity extends BaseActivity<BookDetailContract.Presenter> implements View.OnClickListener, BookDetailContract.View, RefreshRecyclerView.RefreshListener {
    /**
     * Added only while the adapter has items, and removed again when the comment list is empty.
     */
    private DividerItemDecoration itemDivider;
    private BookCommentAdapter commentAdapter;
    private RefreshRecyclerView refreshRecyclerView;
    private View shelfIv;
    private View shareIv;
    private TextView addShelfTv;
    private TextView openReaderTv;
    private TextView downloadTv;
    // recyclerView头部
    private View recyclerHeaderView;
    private ImageView bookCover;
    private ImageView bookTagIv;
    private TextView bookTitleTv;
    private TextView bookAuthorTv;
    private TextView bookReporterTv;
    private TextView bookCountTv;
    private TextView bookStatusTv;
    private TextView bookCategoryTv;
    private TextView bookRecommendTv;
    private ExpandableTextView bookIntroduceTv;
    private View catalogLayout;
    private TextView commentTv;
    private TextView goCommentTv;
    private TextView commentHolder;

    /**
     * Parsed from the intent extra; reused for comment paging, the comment screen and the entry
     * and exit action records.
     */
    private long bookId;
    /**
     * Stays null until a non-null book reaches displayDetail, so the share, shelf and reader
     * clicks do nothing before then.
     */
    private Book book;
    /**
     * Set from the shelf manager in displayDetail and from the add call's result, so a failed add
     * still allows another try.
     */
    private boolean hasAddedShelf;
    /**
     * Created on the first download click and reused after that, so only one confirm listener is
     * ever attached.
     */
    private CommonBottomDialog downloadDialog;
    /**
     * Holds the current download subscription; while it is not disposed, further download clicks
     * only show a toast.
     */
    private Disposable disposable;

    /**
     * Null until displayChapter receives a list; the catalog click reads null as still loading.
     */
    private ArrayList<BookChapterBean> chapterBeanList;

    public static void start(Context context, String contentId) {
        // The string id goes through NumberUtils.toLong with 0 as its default argument and is then
        // passed to the long overload.
        start(context, NumberUtils.toLong(contentId, 0));
    }

    public static void start(Context context, long contentId) {
        Intent starter = new Intent();
        // The id is stored as a string and parsed again in initData, so both overloads share one
        // extra format.
        starter.putExtra("content_id", String.valueOf(contentId));
        starter.setClass(context, BookDetailActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        initView();
        initData();
    }

    private void initData() {
        try {
            // A missing extra makes parseLong(null) throw, and so does a non-numeric one; the
            // catch then toasts and finishes before any request is made.
            bookId = Long.parseLong(getIntent().getStringExtra("content_id"));
            presenter.getBookDetail(bookId);
            presenter.getCommentList(bookId);

            // Paired with the BookDetail_Out record in onDestroy, with both keyed by bookId and
            // the current time.
            ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.BookDetail_In, "bookId=" + bookId + "&timestamp=" + System.currentTimeMillis());

        } catch (Exception e) {
            ToastUtil.showToast(this, R.string.content_book_id_error);
            finish();
        }

    }

    private void initView() {
        initToolBar(R.string.book_detail_title);

        shelfIv = findViewById(R.id.iv_shelf);
        shelfIv.setVisibility(View.VISIBLE);
        shelfIv.setOnClickListener(this);
        shareIv = findViewById(R.id.iv_share);
        shareIv.setOnClickListener(this);

        refreshRecyclerView = (RefreshRecyclerView) findViewById(R.id.refresh_recycler_view);

        addShelfTv = (TextView) findViewById(R.id.tv_add_shelf);
        addShelfTv.setOnClickListener(this);

        openReaderTv = (TextView) findViewById(R.id.tv_open_reader);
        openReaderTv.setOnClickListener(this);

        downloadTv = (TextView) findViewById(R.id.tv_download);
        downloadTv.setOnClickListener(this);

        // Inflated with the recycler as parent but not attached, so it gets the parent's layout
        // params; setHeaderView adds it as the list header.
        recyclerHeaderView = LayoutInflater.from(this).inflate(R.layout.view_book_info_item, refreshRecyclerView, false);
        bookCover = (ImageView) recyclerHeaderView.findViewById(R.id.iv_cover);
        bookTagIv = (ImageView) recyclerHeaderView.findViewById(R.id.iv_tag);
        bookTitleTv = (TextView) recyclerHeaderView.findViewById(R.id.tv_title);
        bookAuthorTv = (TextView) recyclerHeaderView.findViewById(R.id.tv_author);
        bookReporterTv = (TextView) recyclerHeaderView.findViewById(R.id.tv_reporter);
        bookCountTv = (TextView) recyclerHeaderView.findViewById(R.id.tv_count);
        bookStatusTv = (TextView) recyclerHeaderView.findViewById(R.id.tv_status);
        bookCategoryTv = (TextView) recyclerHeaderView.findViewById(R.id.tv_category);
        bookRecommendTv = (TextView) recyclerHeaderView.findViewById(R.id.tv_recommend);
        bookIntroduceTv = (ExpandableTextView) recyclerHeaderView.findViewById(R.id.tv_introduce);
        catalogLayout = recyclerHeaderView.findViewById(R.id.include_catalog);
        catalogLayout.setOnClickListener(this);
        commentTv = (TextView) recyclerHeaderView.findViewById(R.id.tv_comment);
        goCommentTv = (TextView) recyclerHeaderView.findViewById(R.id.tv_go_comment);
        goCommentTv.setOnClickListener(this);
        commentHolder = (TextView) recyclerHeaderView.findViewById(R.id.no_comment);
        // Shows a count of zero until the first comment response replaces it.
        commentTv.setText(getString(R.string.comment_count, 0));

        // Hidden until displayDetail finds a logged-in user (state 1), so sharing needs both a
        // loaded book and a login.
        shareIv.setVisibility(View.GONE);
        itemDivider = new DividerItemDecoration(this);
        commentAdapter = new BookCommentAdapter(this);
        refreshRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshRecyclerView.setAdapter(commentAdapter);
        refreshRecyclerView.setHeaderView(recyclerHeaderView);
        refreshRecyclerView.setRefreshListener(this);
        // Swipe refresh is turned off, which is why onSwipeRefresh is empty; comments are reloaded
        // only through onActivityResult or load-more.
        refreshRecyclerView.enableSwipeRefresh(false);
        refreshRecyclerView.enableLoadMore(false);
    }

    @Override
    public void setPresenter() {
        presenter = new BookDetailPresenter();
    }

    @Override
    public void displayDetail(Book book) {
        // A null book also arrives from the presenter's error path when no local copy exists; the
        // fields keep their previous state.
        if (book == null) {
            Toast.makeText(this, R.string.content_fetch_book_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        this.book = book;
        if (UserManager.getInstance().getLoginState() == 1) {
            shareIv.setVisibility(View.VISIBLE);
        }
        // The shelf state is read again on each call, and the add button is disabled once the book
        // is already on the shelf.
        hasAddedShelf = BookDigestsAndNoteManager.getInstance().hasAddedToShelf(book.getId());
        if (hasAddedShelf) {
            addShelfTv.setEnabled(false);
            addShelfTv.setText(R.string.book_the_shelf);
        }
        Glide.with(this).load(book.getCover()).placeholder(R.drawable.book_cover_default).error(R.drawable.book_cover_default).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(bookCover);
        bookTitleTv.setText(book.getBookName());
        bookAuthorTv.setText(book.getAuthor());
        bookCategoryTv.setText(book.getCategory());
        if (TextUtils.isEmpty(book.getRecommend())) {
            bookRecommendTv.setVisibility(View.GONE);
        } else {
            SpannableString spannableString = new SpannableString(getString(R.string.book_recommend_default) + " " + book.getRecommend());
            // The color starts at fixed character 5 and runs to the end, so the colored part
            // depends on the length of the localized label string in front of it.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navi_bg)), 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            bookRecommendTv.setText(spannableString);
        }
        if (TextUtils.isEmpty(book.getIntroduction())) {
            bookIntroduceTv.setVisibility(View.GONE);
        } else {
            SpannableString spannableString = new SpannableString(getString(R.string.book_introduce_default) + " " + book.getIntroduction());
            // Same scheme as the recommend line, but the color starts at character 3.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.navi_bg)), 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            bookIntroduceTv.setText(spannableString);
        }
        if (!TextUtils.isEmpty(book.getFinished())) {
            // Only the exact string "true" counts as finished; any other non-empty value shows the
            // writing status.
            if ("true".equals(book.getFinished())) {
                bookStatusTv.setText(getString(R.string.book_status_finished));
            } else {
                bookStatusTv.setText(getString(R.string.book_status_writing));
            }
        } else {
            bookStatusTv.setVisibility(View.GONE);
        }

        // A literal "null" string is treated like a missing count, and both show "0字".
        if (!TextUtils.isEmpty(book.getWordCounts()) && !"null".equals(book.getWordCounts())) {
            String words = book.getWordCounts();
            //字总数超过一万，都转为万字单位
            if (NumberUtils.toLong(words) > 10000) {
                BigDecimal bigDecimal = new BigDecimal(NumberUtils.toDouble(words) / 10000);
                words = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP) + "万";
            }
            bookCountTv.setText(words + "字");
        } else {
            bookCountTv.setText("0字");
        }

        // Status 1 means the book is already downloaded: the label changes and the click listener
        // is removed, so no download dialog can open.
        if (book.getDownloadStatus() == 1) {
            downloadTv.setText(R.string.book_downloaded);
            downloadTv.setOnClickListener(null);
        } else {
            downloadTv.setText(R.string.book_download);
            downloadTv.setOnClickListener(this);
        }
        refreshRecyclerView.notifyDataSetChanged();
    }

    @Override
    public void displayChapter(List<BookChapterBean> list) {
        if (list != null) {
            // The list is kept by reference and cast to ArrayList, so the presenter must deliver
            // an ArrayList instance.
            chapterBeanList = (ArrayList<BookChapterBean>) list;
        }
    }

    @Override
    public void displayComment(int totalCount, List<CommentBean> data, int page, boolean hasMore) {
        commentTv.setText(getString(R.string.comment_count, totalCount));
        // Page 1 replaces the adapter's data, which covers the first load and a refresh after
        // commenting; later pages are appended.
        if (page == 1) {
            commentAdapter.updateData(data);
        } else {
            commentAdapter.addData(data);
        }

        if (commentAdapter.getItemCount() > 0) {
            commentHolder.setVisibility(View.GONE);
            refreshRecyclerView.addItemDecoration(itemDivider);
        } else {
            commentHolder.setVisibility(View.VISIBLE);
            refreshRecyclerView.removeItemDecoration(itemDivider);
        }
        // hasMore comes from the presenter's page arithmetic and tells the recycler whether to
        // offer another load-more.
        refreshRecyclerView.notifyLoadMoreFinish(hasMore);
    }

    @Override
    public void noCommentData(Throwable throwable) {
        // Failure keeps any comments already shown; the empty placeholder appears only if nothing
        // was loaded before.
        if (commentAdapter.getItemCount() > 0) {
            commentHolder.setVisibility(View.GONE);
            refreshRecyclerView.addItemDecoration(itemDivider);
        } else {
            commentHolder.setVisibility(View.VISIBLE);
            refreshRecyclerView.removeItemDecoration(itemDivider);
        }
        // Load-more is switched off after a failure, so paging stops until the list is refreshed.
        refreshRecyclerView.enableLoadMore(false);
        refreshRecyclerView.setLoadingMore(false);
        refreshRecyclerView.notifyDataSetChanged();
        // Hands the error to the base activity's network-error handling after the list state has
        // been settled.
        onNetworkError(throwable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_shelf:
                ContentShelfActivity.start(this);
                break;
            case R.id.iv_share:
                if (book == null) {
                    return;
                }
                // The popup is built with the share icon as its anchor, along with the book id,
                // name and cover; the instance is not kept.
                NimSharePOP nimSharePOP = new NimSharePOP(shareIv, String.valueOf(1), String.valueOf(book.getId()), book.getBookName(), book.getCover());
                break;
            case R.id.tv_add_shelf:
                if (book == null) {
                    return;
                }

                if (hasAddedShelf) {
                    return;
                }
                // The add call's boolean result becomes hasAddedShelf, so the button is disabled
                // only when the add succeeded.
                hasAddedShelf = BookDigestsAndNoteManager.getInstance().addBookToShelf(book.getId(), book.getBookName(), book.getCover(), book.getAuthor(), 0);
                if (hasAddedShelf) {
                    addShelfTv.setText(R.string.book_the_shelf);
                    addShelfTv.setEnabled(false);
                    ToastUtil.showToast(this, R.string.content_shelf_add_success);
                } else {
                    ToastUtil.showToast(this, R.string.content_shelf_add_fail);
                }

                break;
            case R.id.tv_open_reader:
                // A book id of 0 or less never opens the reader; the chapter list is passed only
                // when it has loaded and is not empty.
                if (book != null && book.getId() > 0) {
                    if (chapterBeanList != null && chapterBeanList.size() > 0) {
                        BookReaderActivity.openBookReader(this, book, chapterBeanList);
                    } else {
                        BookReaderActivity.openBookReader(this, book);
                    }
                }

                break;
            case R.id.tv_download:
                // A live subscription means a download is running; the dialog is not shown again.
                if (disposable != null && !disposable.isDisposed()) {
                    Toast.makeText(this, R.string.book_text_download_ing, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (downloadDialog == null) {
                    downloadDialog = new CommonBottomDialog(this);
                    downloadDialog.setDescText(R.string.book_text_msg_download_all);
                    downloadDialog.setConfirmListener(new CommonBottomDialog.OnBottomConfirmListener() {
                        @Override
                        public void onConfirm() {
                            downloadBook();
                        }
                    });
                }

                downloadDialog.show();

                break;
            case R.id.include_catalog:
                // Chapters can arrive only after the detail request, so a catalog tap before then
                // shows the loading toast.
                if (chapterBeanList == null) {
                    ToastUtil.showToast(this, getString(R.string.book_is_loading));
                    return;
                }
                if (book != null) {
                    BookChapterActivity.start(this, chapterBeanList, book);
                } else {
                    ToastUtil.showToast(this, getString(R.string.book_chapter_no_book));
                }
                break;
            case R.id.tv_go_comment:
                // Commenting needs login state 1; AddCommentActivity gets the bookId and the value
                // 1.
                if (UserManager.getInstance().getLoginState() == 1) {
                    AddCommentActivity.start(this, bookId, 1);
                } else {
                    Toast.makeText(this, R.string.user_toast_no_login, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void downloadBook() {
        // Guards against a confirm tap while no book has loaded.
        if (book == null) return;
        downloadTv.setText(R.string.book_text_download_ing);
        disposable = BookDownloadManager.getInstance().download(book)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Status>() {
                    @Override
                    public void accept(Status status) throws Exception {
                        // A total size of -1 is skipped, so no progress is drawn and there is no
                        // division by it. For example 300 of 1200 gives 25.
                        if (status.getTotalSize() != -1) {
                            downloadTv.setText(String.format(getString(R.string.book_text_mg_download_progress), status.getDownloadSize() * 100 / status.getTotalSize()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Disposing marks the download as finished for the busy check in onClick,
                        // so the user can start it again.
                        disposable.dispose();
                        downloadTv.setText(R.string.book_text_download);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        downloadTv.setText(R.string.book_download_completed);
                        // Removing the listener after completion stops the user from downloading
                        // again on this screen.
                        downloadTv.setOnClickListener(null);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with RESULT_OK reloads the comments, starting again from page 1.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            presenter.refreshCommentList(bookId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSwipeRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The presenter keeps the page counter, so each call fetches the next page.
        presenter.getCommentList(bookId);
    }

    @Override
    protected void onDestroy() {
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.BookDetail_Out, "bookId=" + bookId + "&timestamp=" + System.currentTimeMillis());
        // Disposing here stops progress callbacks from writing to views after the screen is gone.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        super.onDestroy();
    }
}
