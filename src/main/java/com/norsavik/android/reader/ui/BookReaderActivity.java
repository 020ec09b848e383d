/*
 * Shows one book's pages in a reading view, with a presenter doing the loading and the view
 * rendering the results. The static launchers put a book id, or a book with an optional chapter
 * list and chapter index, into the intent, and onCreate picks a path from them. Data moves from
 * book detail to chapter list to a starting chapter (an intent digest, the saved system mark, or
 * chapter 0) to page content, and each presenter callback fills the BookReaderView and hides the
 * loading overlay. The fields book and chapterList are shared by every step, and chapter indices
 * passed around are positions in chapterList. Page turns save the reading position and log reading
 * time per chapter, a pull gesture on the page adds or removes a user bookmark, and onDestroy
 * uploads the progress.
 */
package com.norsavik.android.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.core.database.ZQContentTaskDatabase;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.BookChapterBean;
import com.norsavik.android.core.utils.SystemParamsUtils;
import com.norsavik.android.reader.BaseActivity;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ReaderApp;
import com.norsavik.android.reader.db.BookDigestsAndNoteManager;
import com.norsavik.android.reader.readerview.bean.Book;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.bean.BookMark;
import com.norsavik.android.reader.readerview.bookreader.BookReaderView;
import com.norsavik.android.reader.readerview.bookreader.OnBookViewListener;
import com.norsavik.android.reader.readerview.bookreader.OnChapterChangeListener;
import com.norsavik.android.reader.readerview.element.BookChapterData;
import com.norsavik.android.reader.readerview.element.BookPageData;
import com.norsavik.android.reader.soundreader.SoundSettingDialog;
import com.norsavik.android.reader.ui.widgets.BookDetailDialog;
import com.norsavik.android.reader.ui.widgets.BookReaderMenuPopWindow;
import com.norsavik.android.reader.ui.widgets.BookSettingDialog;
import com.norsavik.android.reader.utils.ReaderInfoUtils;
import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view and as the listener for the reader view's page, center-tap and
 * chapter-boundary callbacks, turning each into a presenter request or a UI change.
 */
public class BookReaderActivity extends BaseActivity<BookReaderContract.Presenter>
        implements OnBookViewListener, OnChapterChangeListener, BookReaderContract.View {

    private DrawerLayout drawerLayout;
    /**
     * Loading overlay; while it is visible dispatchTouchEvent swallows every touch, so each path
     * that shows it must reach a callback that hides it.
     */
    private View readerLoading;
    private BookReaderView bookReaderView;
    /**
     * Bookmark label whose visibility is kept in step with hasUserBookMark by
     * updateBookMarkStatus.
     */
    private View markLabelView;

    /**
     * Its pull gesture toggles the user bookmark, and its mode doubles as state: DISABLED means a
     * text selector or note popup is open, which onBackPressed checks.
     */
    private PullToRefreshScrollView pullToRefreshView;
    private BookSettingDialog bookSettingDialog;
    private SoundSettingDialog soundSettingDialog;
    private CatalogFragment catalogFragment;
    private BookReaderMenuPopWindow bookReaderMenuPopWindow;
    private BookDetailDialog bookDetailDialog;
    /**
     * Created once in initReader and refilled with clear/addAll, so the catalog fragment and this
     * activity keep working on the same list instance.
     */
    private List<BookChapterBean> chapterList;
    /**
     * Null until initBookData or onBookDetail sets it; saveSystemMark, onBookViewCenterClick and
     * the speech dialog dereference it without a check.
     */
    private Book book;

    /**
     * Decides whether a completed pull deletes or adds a bookmark; it reflects the current page's
     * marks after each page change.
     */
    private boolean hasUserBookMark;
    /**
     * Set once in onCreate; onDestroy subtracts it to get the whole session length, paused time
     * included.
     */
    private long startReadTime;

    /**
     * Launch with only an id; onCreate then fetches the book detail through the presenter.
     */
    public static void openBookReader(Context context, long bookId){
        Intent intent = new Intent(context, BookReaderActivity.class);
        intent.putExtra("book_id", bookId);
        context.startActivity(intent);
    }

    public static void openBookReaderForResult(Activity activity, long bookId, int requestCode){
        Intent intent = new Intent(activity, BookReaderActivity.class);
        intent.putExtra("book_id", bookId);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Launch with a book but no chapters; onCreate passes the book straight to onBookDetail, which
     * requests the chapter list.
     */
    public static void openBookReader(Context context, Book book){
        Intent intent = new Intent(context, BookReaderActivity.class);
        intent.putExtra("book", book);
        context.startActivity(intent);
    }

    /**
     * The digest is read later by loadBookProgressAndGoto and, when its chapter is found, wins
     * over the saved reading position.
     */
    public static void openBookReader(Context context, long bookId, BookDigests bookDigests){
        Intent intent = new Intent(context, BookReaderActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_digests", bookDigests);
        context.startActivity(intent);
    }

    /**
     * Launch with both book and chapters, so no detail or catalog request is made.
     */
    public static void openBookReader(Context context, Book book,
                                      ArrayList<BookChapterBean> chapterList){
        Intent intent = new Intent(context, BookReaderActivity.class);
        intent.putExtra("book", book);
        intent.putParcelableArrayListExtra("chapter_list", chapterList);
        context.startActivity(intent);
    }

    // 跳转到指定阅读章节
    public static void openBookReader(Context context, Book book,
            ArrayList<BookChapterBean> chapterList, int chapterIndex){
        // chapterIndex must be a valid position in chapterList, since initBookData reads that
        // entry directly.
        Intent intent = new Intent(context, BookReaderActivity.class);
        intent.putExtra("book", book);
        intent.putParcelableArrayListExtra("chapter_list", chapterList);
        intent.putExtra("chapter_index", chapterIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reader);
        // Starts per-chapter timing here as well as in onResume, which runs right after.
        userAction.setStartTime(System.currentTimeMillis());
        // Must run before the branches below, which use readerLoading, chapterList and the reader
        // view.
        initReader();

        startReadTime = System.currentTimeMillis();
        // The -1 default is the "no id" sentinel, and an id extra takes precedence over a book
        // extra.
        if(getIntent().getLongExtra("book_id", -1) != -1){
            getBookData();
        }else{
            Book book = getIntent().getParcelableExtra("book");
            ArrayList<BookChapterBean> chapterList =
                    getIntent().getParcelableArrayListExtra("chapter_list");
            // -1 means no target chapter, so initBookData falls back to saved progress.
            int chapterIndex = getIntent().getIntExtra("chapter_index", -1);
            if(book != null && chapterList != null){
                initBookData(book, chapterList, chapterIndex);
            }else if(book != null){
                this.onBookDetail(book);
            }else {
                Toast.makeText(this, "未找到书籍信息", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void setPresenter() {
        presenter = new BookReaderPresenter();
    }

    private void initReader() {
        chapterList = new ArrayList<>();
        drawerLayout = (DrawerLayout) findViewById(R.id.reader_drawer_layout);
        // Locked closed so edge swipes never open the catalog; openCatalogFragment opens it in
        // code instead.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        readerLoading = findViewById(R.id.reader_loading_lay);
        // Hidden at start; each presenter request shows it and its callback hides it again.
        readerLoading.setVisibility(View.GONE);
        final ImageView loadingImg = (ImageView)readerLoading.findViewById(R.id.loading_img);
        // 帧动画
        final AnimationDrawable loadingAnim= (AnimationDrawable)loadingImg.getBackground();
        // Starts the frame animation just before drawing; returning true lets the draw proceed,
        // and AnimationDrawable.start has no effect while already running, so the repeated calls
        // are harmless.
        loadingImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                loadingAnim.start();
                return true;
            }
        });
        markLabelView = findViewById(R.id.reader_bookmark);
        pullToRefreshView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
        // RELEASE_TO_REFRESH is reached once the pull passes the threshold and triggers the
        // bookmark toggle at that moment; returning to PULL_TO_REFRESH refreshes the header labels
        // for the next action.
        pullToRefreshView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (PullToRefreshBase.State.RELEASE_TO_REFRESH == state) {
                    onPullToRefresh();
                } else if (PullToRefreshBase.State.PULL_TO_REFRESH == state) {
                    onPullToRelease();
                }
            }
        });

        bookReaderView = (BookReaderView) findViewById(R.id.book_reader_view);
        // Page changes, center taps and chapter-boundary requests from the reader view come back
        // through these two listeners.
        bookReaderView.setOnBookViewListener(this);

        bookReaderView.setOnChapterChangeListener(this);
    }

    public void showLoadingView(boolean show){
        readerLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The answer arrives in onBookDetail, or in onNetworkError, which hides the overlay again.
     */
    public void getBookData(){
        // 获取书籍信息
        long bookId = getIntent().getLongExtra("book_id", -1);
        readerLoading.setVisibility(View.VISIBLE);
        presenter.getBookDetail(bookId);
    }

    public void initBookData(final Book book, List<BookChapterBean> chapterList, int chapterIndex){
        this.book = book;
        // Records entry into the reader for this book with the current timestamp.
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.BookReaderIn,
                "bookId=" + book.getId() + "&timestamp=" + System.currentTimeMillis());
        catalogFragment = CatalogFragment.newInstance(book);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.reader_catalog_container, catalogFragment);
        transaction.commit();
        // clear and addAll keep the field's list instance, which is what the fragment is handed on
        // the next line.
        this.chapterList.clear();
        this.chapterList.addAll(chapterList);
        catalogFragment.setChapterIndex(this.chapterList);
        readerLoading.setVisibility(View.VISIBLE);
        if(chapterIndex != -1){
            // 跳转到指定章节
            long chapterId = Long.valueOf(chapterList.get(chapterIndex).getChapterId());
            // Offset 0 opens the requested chapter at its start.
            presenter.getChapterContent(book, chapterId, chapterIndex, 0);
        }else{
            loadBookProgressAndGoto();
        }
    }

    /**
     * Chooses where reading starts in this order: a digest from the intent, then the book's saved
     * system mark, then chapter 0, which is saved as the new system mark.
     */
    private void loadBookProgressAndGoto(){
        // gotoBookDigests returns false when the digest's chapter is not in the list, so the code
        // falls through to the saved mark.
        if(getIntent() != null && getIntent().getParcelableExtra("book_digests") != null){
            if(gotoBookDigests((BookDigests) getIntent().getParcelableExtra("book_digests"))){
                return;
            }
        }

        //本地的阅读进度
        BookMark systemBookMark = book.getSystemMark();

        if(systemBookMark != null){
            // Matches by comparing the mark's numeric chapter id as a string; e.g. a mark with
            // chapter 1024 matches the entry whose id is "1024", and its position i is sent with
            // the saved offset.
            for (int i=0; i < chapterList.size(); i++){
                if(chapterList.get(i).getChapterId().equals(String.valueOf(systemBookMark.getChapterId()))){
                    long chapterId = systemBookMark.getChapterId();
                    userAction.setChapterId(chapterId);
                    presenter.getChapterContent(book, chapterId, i, systemBookMark.getPosition());
                    return;
                }
            }
            // The saved chapter was not found, so after this toast reading restarts at the first
            // chapter.
            Toast.makeText(this, "未找到之前的阅读章节", Toast.LENGTH_SHORT).show();
        }
        // 如果没有保存本地进度，加载第一页
        long chapterId = Long.valueOf(chapterList.get(0).getChapterId());
        userAction.setChapterId(chapterId);
        String chapterName = chapterList.get(0).getChapterName();
        systemBookMark = BookMark.newSystemMark(book);
        systemBookMark.setChapterId(chapterId);
        systemBookMark.setChapterName(chapterName);
        book.saveSystemMark();
        presenter.getChapterContent(book, systemBookMark.getChapterId(), 0, 0);
    }


    /**
     * Adds or deletes based on the state shown before the pull, so each completed pull flips the
     * bookmark.
     */
    private void onPullToRefresh(){
        if(hasUserBookMark){
            deleteUserMarks();
        }else{
            addUserMarks();
        }
    }

    /**
     * Chooses header texts that describe what a release will do on this page.
     */
    private void onPullToRelease(){
        if(hasUserBookMark()){
            String releaseLabel = getString(R.string.ptr_delete_bookmark_text);
            String pullLabel = getString(R.string.ptr_delete_bookmark_text2);
            pullToRefreshView.setHeaderUI(releaseLabel, pullLabel);
        }else{
            String releaseLabel = getString(R.string.ptr_add_bookmark_text);
            String pullLabel = getString(R.string.ptr_add_bookmark_text2);
            pullToRefreshView.setHeaderUI(releaseLabel, pullLabel);
        }
    }

    /***************** Presenter  *****************/
    @Override
    public void onBookDetail(Book book) {
        // A missing detail closes the reader after hiding the overlay.
        if(book == null){
            readerLoading.setVisibility(View.GONE);
            Toast.makeText(this, "无法读取书籍详情", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        readerLoading.setVisibility(View.VISIBLE);
        this.book = book;
        ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.BookReaderIn, "bookId=" + book.getId() + "&timestamp=" + System.currentTimeMillis());
        // The overlay stays visible through this request and the chapter content request that
        // onBookChapterIndex makes.
        presenter.getChapterIndex(book);
        catalogFragment = CatalogFragment.newInstance(book);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.reader_catalog_container, catalogFragment);
        transaction.commit();
    }

    @Override
    public void onBookChapterIndex(List<BookChapterBean> chapterList) {
        // 章节列表返回，需要保存
        if(chapterList == null || chapterList.size() <= 0){
            readerLoading.setVisibility(View.GONE);
            Toast.makeText(this, "无法读取书籍目录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        this.chapterList.clear();
        this.chapterList.addAll(chapterList);
        catalogFragment.setChapterIndex(this.chapterList);
        loadBookProgressAndGoto();
    }

    @Override
    public void onNextChapterContent(List<BookPageData> chapterData, boolean gotoLastPage,int chapterIndex,boolean goto_next) {
        // Appends the next chapter's pages; goto_next means the reader is waiting to move into
        // them, either jumping to the page index the view reports or animating one page forward.
        bookReaderView.addNextBookChapterData(chapterIndex, chapterData);
        if(goto_next){
            if(gotoLastPage){
                int pageIndex = bookReaderView.getNextChapterPageIndex();
                bookReaderView.gotoRequestPage(pageIndex);
            }else{
                // 说明当前章节刚好翻到下一章，故跳页
                bookReaderView.autoNextPageAnimate();
            }
        }
        // Hidden in both cases, including a silent prefetch where it was never shown.
        readerLoading.setVisibility(View.GONE);
    }

    @Override
    public void onPreChapterContent(List<BookPageData> chapterData, boolean gotoLastPage,int chapterIndex,boolean goto_pre) {
        // Mirrors onNextChapterContent for the chapter before the current one.
        bookReaderView.addPreBookChapterData(chapterIndex, chapterData);
        if(goto_pre){
            if(gotoLastPage){
                int pageIndex = bookReaderView.getPreChapterPageIndex();
                bookReaderView.gotoRequestPage(pageIndex);
            }else {
                // 刚好当前章已经翻到上一章，故跳页
                bookReaderView.autoPrePageAnimate();
            }
        }
        readerLoading.setVisibility(View.GONE);
    }

    @Override
    public void onChapterContent(List<BookPageData> chapterData,int chapterIndex,int page) {
        // Replaces the view's content with this chapter and opens it at the given page, then
        // reports the page end as 0.
        bookReaderView.setBookChapterData(chapterIndex,chapterData,page);
        bookReaderView.onPageEndChanged(0);
        readerLoading.setVisibility(View.GONE);
    }

    @Override
    public List<BookPageData> splitChapterData(BookChapterData chapterData) {
        // Lets the presenter paginate raw chapter data with the reader view's own layout.
        return  bookReaderView.splitChapterData(chapterData);
    }

    @Override
    public void onNetworkError(Throwable e) {
        // Hides the overlay first, so touches work again after a failed request.
        readerLoading.setVisibility(View.GONE);
        super.onNetworkError(e);
    }


    /***************** Presenter  *****************/

    @Override
    public void onBackPressed() {
        // Back closes, in order, the catalog drawer, the menu popup and an open selector; only
        // when none is open does it leave the activity.
        if(drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }

        if(bookReaderMenuPopWindow != null && bookReaderMenuPopWindow.isShowing()){
            bookReaderMenuPopWindow.exitAnimation();
            return;
        }

        // Pull mode is DISABLED only while a selector or note popup is open (see onSelectorVisible
        // and onNotePopOpen).
        if(pullToRefreshView.getMode() == PullToRefreshBase.Mode.DISABLED){
            bookReaderView.closeSelector();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Passes battery in tenths of the scale; e.g. level 57 with scale 100 gives 57 * 100 / 100 =
     * 57, then 57 / 10 = 5.
     */
    class BatteryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取当前电量
            int level = intent.getIntExtra("level", 0);
            //电量的总刻度
            int scale = intent.getIntExtra("scale", 100);
            //把它转成百分比
            int battery = level * 100 / scale / 10;
            if(bookReaderView != null){
                bookReaderView.setTimeAndBattery(ReaderInfoUtils.getCurrentTime(), battery);
            }
        }
    }

    /**
     * Fires on each minute tick and refreshes the clock, passing -1 in place of a battery value.
     */
    class TimeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取当前电量
            int level = intent.getIntExtra("level", 0);
            //电量的总刻度
            int scale = intent.getIntExtra("scale", 100);
            //把它转成百分比
            int battery = level * 100 / scale / 10;
            if(bookReaderView != null){
                bookReaderView.setTimeAndBattery(ReaderInfoUtils.getCurrentTime(), -1);
            }
        }
    }

    private BatteryBroadcastReceiver batteryBroadcastReceiver;
    private TimeBroadcastReceiver timeBroadcastReceiver;
    /**
     * Tracks the current chapter id and the time reading started, so a duration can be logged per
     * chapter.
     */
    private UserAction userAction = new UserAction();

    @Override
    protected void onResume() {
        super.onResume();
        setActivityImmersive();
        // The receivers are created once and registered here, then unregistered in onPause, which
        // keeps each registration paired with one unregistration.
        if(batteryBroadcastReceiver == null){
            batteryBroadcastReceiver = new BatteryBroadcastReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        registerReceiver(batteryBroadcastReceiver, intentFilter);

        if(timeBroadcastReceiver == null){
            timeBroadcastReceiver = new TimeBroadcastReceiver();
        }

        IntentFilter intentFilterTime = new IntentFilter();
        intentFilterTime.addAction(Intent.ACTION_TIME_TICK);

        registerReceiver(timeBroadcastReceiver, intentFilterTime);

        // Restarts timing so time spent paused is not counted toward the chapter.
        userAction.setStartTime(System.currentTimeMillis());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The reader view's start and stop follow the activity's visibility.
        bookReaderView.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bookReaderView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(batteryBroadcastReceiver);
        unregisterReceiver(timeBroadcastReceiver);
        // While speech reading is active, pausing neither logs the chapter time nor restarts the
        // timer.
        if(!ReaderApp.getInstance().bookReaderSpeechIsIn && book != null) {
            userAction.setEndTime(System.currentTimeMillis());
            // Logs the time read in the tracked chapter since its last start and begins a new
            // period.
            ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.BookReaderOpen, "bookId=" + book.getId() + "&ChapterId=" + userAction.getChapterId() + "&timeLength=" + userAction.getTimeLength());
            userAction.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies fullscreen flags whenever focus returns, because system UI can reappear after
        // a dialog or popup.
        setActivityImmersive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bookReaderView.destroy();

        // Progress upload, the optional shelf add and the usage logs all need the book, so nothing
        // is recorded if it never loaded.
        if(book != null){
            //更新阅读进度
            BookDigestsAndNoteManager.getInstance().saveSystemBookMarkAndUpload(book.getSystemMark());
            // 阅读后自动加入书架 (SetActivity): the book read goes on the shelf, as its detail page adds it.
            if (GlobalSharedPreferences.getInstance().getSetting("add_bookstore", false)) {
                BookDigestsAndNoteManager.getInstance().addBookToShelf(book.getId(), book.getBookName(), book.getCover(), book.getAuthor(), 0);
            }

            // Logs the whole session length; e.g. opened at 10:00:00 and destroyed at 10:10:00
            // gives 600000 ms.
            ZQContentTaskDatabase.tryOnlyUpdateTaskContentTime("" + book.getId(),
                    System.currentTimeMillis() - startReadTime);

            ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.BookReaderOut, "bookId=" + book.getId() + "&timestamp=" + System.currentTimeMillis());
            // Closes an active speech session in the log and clears the shared flag.
            if(ReaderApp.getInstance().bookReaderSpeechIsIn) {
                ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.BookReaderSpeechOut, "bookId=" + book.getId() + "&timestamp=" + System.currentTimeMillis());
                ReaderApp.getInstance().bookReaderSpeechIsIn = false;
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true without dispatching while loading, so taps and page turns are ignored until
        // the callback hides the overlay.
        return readerLoading.getVisibility() == View.VISIBLE || super.dispatchTouchEvent(ev);
    }


    /*******************  目录fragment回调********************/
    public void onCatalogSelectChapter(int chapterIndex){
        drawerLayout.closeDrawer(Gravity.START);
        // Out-of-range indices only close the drawer.
        if(chapterIndex < 0 || chapterList == null || chapterIndex >= chapterList.size()){
            return;
        }
        readerLoading.setVisibility(View.VISIBLE);
        long chapterId = Long.valueOf(chapterList.get(chapterIndex).getChapterId());
        presenter.getChapterContent(book, chapterId, chapterIndex, 0);
    }

    /*******************  书签 、笔记fragment回调********************/
    public boolean gotoBookDigests(BookDigests digests){
        drawerLayout.closeDrawer(Gravity.START);
        if(digests != null){
            for (int i=0; i < chapterList.size(); i++){
                if(chapterList.get(i).getChapterId().equals(String.valueOf(digests.getChapterId()))){
                    long chapterId = digests.getChapterId();
                    readerLoading.setVisibility(View.VISIBLE);
                    presenter.getChapterContent(book, chapterId, i, digests.getPosition());
                    return true;
                }
            }
            Toast.makeText(this, "未找到之前的阅读章节", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Same search and request as gotoBookDigests, for a bookmark's chapter and position.
     */
    public boolean gotoBookMark(BookMark bookMark) {
        drawerLayout.closeDrawer(Gravity.START);
        if(bookMark != null){
            for (int i=0; i < chapterList.size(); i++){
                if(chapterList.get(i).getChapterId().equals(String.valueOf(bookMark.getChapterId()))){
                    long chapterId = bookMark.getChapterId();
                    readerLoading.setVisibility(View.VISIBLE);
                    presenter.getChapterContent(book, chapterId, i, bookMark.getPosition());
                    return true;
                }
            }
            Toast.makeText(this, "未找到之前的阅读章节", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public void deleteBookMarks(List<BookMark> bookMarks) {
        // Removes each mark from the view, then recomputes the label from the current page without
        // animation; an empty list only refreshes the label.
        for (BookMark mark : bookMarks){
            bookReaderView.deleteBookMark(mark);
        }
        BookPageData bookPageData = bookReaderView.getCurrentPageData();
        updateBookMarkStatus(bookPageData.getBookMarkList() != null
                && bookPageData.getBookMarkList().size() > 0, false);
    }

    public void updateBookDigests(BookDigests digests) {
        bookReaderView.updateDigests(digests);
    }

    public void deleteBookDigests(BookDigests digests) {
        bookReaderView.deleteDigests(digests);
    }

    /**********   阅读器菜单popup回调  **********/
    @Override
    public void onNextChapter(boolean gotoPage,int chapterIndex,boolean loading) {
        // An index outside the list means there is no next chapter; the toast shows only for a
        // requested move or a visible load, so a background prefetch stays silent.
        if(chapterIndex < 0 || chapterList == null || chapterIndex >= chapterList.size()){
            if(gotoPage|| loading)
                Toast.makeText(this, "已经是最后一章了！", Toast.LENGTH_SHORT).show();
            return;
        }
        long chapterId = Long.valueOf(chapterList.get(chapterIndex).getChapterId());
        // Shows the overlay only for visible loads, so prefetching does not block touches.
        if (loading) {
            readerLoading.setVisibility(View.VISIBLE);
        }
        presenter.getNextChapterContent(book, chapterId,gotoPage,chapterIndex,loading);
    }

    @Override
    public void onPreChapter(boolean gotoPage,int chapterIndex,boolean loading) {
        // Mirrors onNextChapter for the chapter before the current one.
        if(chapterIndex < 0 || chapterList == null || chapterIndex >= chapterList.size()){
            if(gotoPage|| loading)
                Toast.makeText(this, "前面没有内容了！", Toast.LENGTH_SHORT).show();
            return;
        }
        long chapterId = Long.valueOf(chapterList.get(chapterIndex).getChapterId());
        if (loading) {
            readerLoading.setVisibility(View.VISIBLE);
        }
        presenter.getPreChapterContent(book,chapterId,gotoPage,chapterIndex,loading);
    }

    public void gotoNextChapter(){
        bookReaderView.gotoNextChapter();
    }

    public void gotoPreChapter(){
        bookReaderView.gotoPreChapter();
    }

    public void openSpeechServiceDialog() {
        // Speech needs the network, so without it nothing opens.
        if(!SystemParamsUtils.isNetworkConnected()){
            Toast.makeText(this, R.string.tts_need_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // Created once and reused, bound to the book id known at that time; TTS starts after each
        // show.
        if(soundSettingDialog == null){
            soundSettingDialog = new SoundSettingDialog(this, new SoundSettingDialog.OnMSCSettingsListener() {
                @Override
                public void onParamChanged() {
                    bookReaderView.updateTtsParams();
                }

                @Override
                public void onExitSpeech() {
                    bookReaderView.exitTts();
                }
            }, book.getId());
        }
        soundSettingDialog.show();
        bookReaderView.startTts();
    }

    public void openCatalogFragment() {
        if(catalogFragment == null){
            Toast.makeText(this, "无法读取书籍目录", Toast.LENGTH_SHORT).show();
            return;
        }
        int currentChapterIndex;
        // Falls back to chapter 0 when no page is shown yet, so the catalog still has a chapter to
        // highlight.
        if(getCurrentBookPageData() != null){
            currentChapterIndex = getCurrentBookPageData().getChapterIndex();
        }else{
            currentChapterIndex = 0;
        }
        catalogFragment.updateBookCatalog(currentChapterIndex, chapterList);
        drawerLayout.openDrawer(Gravity.START, true);
    }

    public void openBookDetailDialog() {
        if(book == null){
            Toast.makeText(this, "无法读取书籍信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new dialog is built on each call, so it reflects the current book.
        bookDetailDialog = new BookDetailDialog(this, book);
        bookDetailDialog.show();
    }

    public void openBookSettingDialog() {
        if(bookReaderView == null){
            Toast.makeText(this, "无法读取阅读器信息", Toast.LENGTH_SHORT).show();
            return;
        }
        bookSettingDialog = new BookSettingDialog(this, this);
        bookSettingDialog.show();
    }

    private void setActivityImmersive(){
        // Left unchanged while the menu popup is showing, so the system bars stay as the menu
        // leaves them.
        if(bookReaderMenuPopWindow != null && bookReaderMenuPopWindow.isShowing()){
            return;
        }
        View decorView = getWindow().getDecorView();
        int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOption);
    }

    /*******************  阅读器书签操作******************/
    public void deleteUserMarks(){
        // Hides the label with a fade, deletes the page's marks from storage, then clears the
        // page's list.
        updateBookMarkStatus(false, true);
        BookPageData bookPageData = bookReaderView.getCurrentPageData();
        BookDigestsAndNoteManager.getInstance().deleteBookMarks(bookPageData.getBookMarkList());
        bookPageData.setBookMarks(null);
    }

    public void addUserMarks(){
        // Shows the label, creates a mark for the current page, adds it to the page's list and
        // saves and uploads it.
        updateBookMarkStatus(true, true);
        BookPageData bookPageData = bookReaderView.getCurrentPageData();
        if(bookPageData == null) return ;
        BookMark mark = bookPageData.newBookMark(1);
        bookPageData.getBookMarkList().add(mark);
        BookDigestsAndNoteManager.getInstance().saveBookMarkAndUpload(mark);
    }

    private void updateBookMarkStatus(boolean add, boolean ani){
        // A fade of 200 ms runs only when ani is true; INVISIBLE keeps the label's layout space.
        hasUserBookMark = add;
        if(add){
            markLabelView.setVisibility(View.VISIBLE);
            if(ani){
                AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
                animation.setDuration(200);
                markLabelView.startAnimation(animation);
            }
        }else{
            markLabelView.setVisibility(View.INVISIBLE);
            if(ani){
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0f);
                animation.setDuration(200);
                markLabelView.startAnimation(animation);
            }
        }
    }

    public boolean hasUserBookMark() {
        return hasUserBookMark;
    }

    /*******************  书籍信息******************/
    public String getBookName() {
        return book != null ? book.getBookName() : null;
    }

    public void setChapterProgress(int progress){
        bookReaderView.setProgressIndex(progress);
    }

    /*******************  阅读器主题******************/

    public int getReaderTheme(){
        return bookReaderView.getReaderTheme();
    }

    public void setReaderTheme(int theme){
        bookReaderView.setReaderTheme(theme);
    }

    public BookPageData getCurrentBookPageData(){
        return bookReaderView.getCurrentPageData();
    }

    public BookReaderView getBookReaderView() {
        return bookReaderView;
    }

    /**************** 书籍阅读器回调 *****************/

    @Override
    public void onSelectorVisible(boolean visible) {
        // Disables pulling while text is selected, so dragging a selection does not toggle a
        // bookmark.
        pullToRefreshView.setMode(visible ?
                PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onNotePopOpen(int popType) {
        // popType 0 counts as closed and re-enables the pull; any other value disables it.
        pullToRefreshView.setMode(popType != 0 ?
                PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onBookViewCenterClick() {
        // The menu is created once with the book's id and reused.
        if(bookReaderMenuPopWindow == null){
            bookReaderMenuPopWindow = new BookReaderMenuPopWindow(this, book.getId());
        }
        bookReaderMenuPopWindow.show();
    }

    @Override
    public void onBookPageChanged(int chapterIndex) {
        // Saves progress on every page change, before the chapter check.
        saveSystemMark();
        BookPageData pageData = bookReaderView.getCurrentPageData();
        // When the page's chapter differs from the tracked one, the time spent in the previous
        // chapter is logged and timing restarts for the new chapter.
        if(pageData != null && pageData.getChapterId() != userAction.getChapterId()){
            // 章节改变
            userAction.setEndTime(System.currentTimeMillis());
            ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.BookReaderOpen, "bookId=" + book.getId() + "&ChapterId=" + userAction.getChapterId() + "&timeLength=" + userAction.getTimeLength());
            userAction.setStartTime(System.currentTimeMillis());
            userAction.setChapterId(pageData.getChapterId());
        }
        // Shows the label without animation when the new page carries at least one user bookmark.
        updateBookMarkStatus(pageData.getBookMarkList() != null
                && pageData.getBookMarkList().size() > 0, false);
    }

    /**
     * Records the current page's chapter id, chapter name, start position and time in the book's
     * system mark, creating the mark if it is absent, then saves it.
     */
    private void saveSystemMark(){
        BookPageData pageData = bookReaderView.getCurrentPageData();
        BookMark bookMark = book.getSystemMark();
        if(bookMark == null){
            bookMark = BookMark.newSystemMark(book);
        }
        bookMark.setChapterId(pageData.getChapterId());
        bookMark.setChapterName(pageData.getChapterName());
        bookMark.setPosition(pageData.getStartPos());
        bookMark.setDate(System.currentTimeMillis());
        book.saveSystemMark();
    }
}
