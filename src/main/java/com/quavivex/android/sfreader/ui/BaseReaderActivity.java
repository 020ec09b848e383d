/*
 * Hosts a reading screen that subclasses specialize. onCreate takes the Book and saved reading
 * position from the saved state or the intent, builds the reader view and list adapters, then
 * starts InitAsyncTask, which opens a FormatPlugin on a worker thread through init() and the
 * subclass's InitRunnable and posts success or failure back to the UI thread. Touches pass through
 * dispatchTouchEvent to the auto-read handlers, text selection or the subclass, while onTouchEvent
 * and handlerTouchEvent turn taps in the screen's central rectangle into the menu. Progress is
 * written to the shelf records by saveSystemBookmark on page changes, chapter changes and destroy.
 * The static getReaderIntent chooses the reader activity and builds its launch intent by trying
 * downloaded, local and online sources in that order.
 */
package com.quavivex.android.sfreader.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsavik.android.core.database.ZQContentTaskDatabase;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.soundreader.MSCSpeechService;
import com.norsavik.android.reader.soundreader.SoundSettingDialog;
import com.norsavik.android.reader.ui.CatalogFragment;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.handmark.pulltorefresh.PullToRefreshScrollView;
import com.quavivex.android.sfreader.animation.OpenBookAnimManagement;
import com.quavivex.android.sfreader.dao.BookDigestsDB;
import com.quavivex.android.sfreader.dao.BookmarkDBHanlder;
import com.quavivex.android.sfreader.dao.DLBooks_Dao;
import com.quavivex.android.sfreader.dao.DRMDataDB;
import com.quavivex.android.sfreader.dao.SharedStatic;
import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.data.ChapterInfo;
import com.quavivex.android.sfreader.data.ContentInfo;
import com.quavivex.android.sfreader.data.DownloadInfo;
import com.quavivex.android.sfreader.data.VolumnInfo;
import com.quavivex.android.sfreader.data.ZQBookInfo;
import com.quavivex.android.sfreader.data.drm.ContentTicket;
import com.quavivex.android.sfreader.model.Book;
import com.quavivex.android.sfreader.net.DRMSaxParser;
import com.quavivex.android.sfreader.net.DataSaxParser;
import com.quavivex.android.sfreader.net.DownloadFile;
import com.quavivex.android.sfreader.net.drm.DRMException;
import com.quavivex.android.sfreader.net.exception.ResultCodeException;
import com.quavivex.android.sfreader.net.exception.ServerErrException;
import com.quavivex.android.sfreader.presenter.BasePresenter;
import com.quavivex.android.sfreader.util.BookmarkUtil;
import com.quavivex.android.sfreader.util.ChangeLanguageUtil;
import com.quavivex.android.sfreader.util.ClientInfoUtil;
import com.quavivex.android.sfreader.util.CommonUtil;
import com.quavivex.android.sfreader.util.Constants;
import com.quavivex.android.sfreader.util.DownLoadUtil;
import com.quavivex.android.sfreader.util.FileUtil;
import com.quavivex.android.sfreader.util.OnlineReadUtil;
import com.quavivex.android.sfreader.util.PreferencesUtil;
import com.quavivex.android.sfreader.util.ToastUtil;
import com.quavivex.android.sfreader.widgets.AbsBaseReadView;
import com.quavivex.android.sfreader.widgets.AutoTypeLRTouchHandler;
import com.quavivex.android.sfreader.widgets.BookDigestsItemAdapter;
import com.quavivex.android.sfreader.widgets.BookReaderView;
import com.quavivex.android.sfreader.widgets.BookmakrItemAdapter;
import com.quavivex.android.sfreader.widgets.CatalogAdapter;
import com.quavivex.android.sfreader.widgets.RepeatTimerTask;
import com.quavivex.android.sfreader.widgets.text.AbsTextSelectHandler;
import com.quavivex.android.sfreader.widgets.text.CommentTipControlView;
import com.quavivex.android.sfreader.widgets.text.SelectorControlView;
import com.quavivex.android.sfreader.widgets.text.TextSelectHandler;
import com.quavivex.android.util.ApnUtil;
import com.quavivex.android.util.Base64;
import com.quavivex.android.util.LogUtil;
import com.quavivex.bookformats.BookMetaInfo;
import com.quavivex.bookformats.FormatPlugin;
import com.quavivex.bookformats.PluginManager;
import com.quavivex.bookformats.TOCItem;
import com.quavivex.bookformats.ceb.CEBPlugin;
import com.quavivex.bookformats.ceb.ocfparse.smil.SmilOnlineFileInterface;
import com.quavivex.bookformats.ceb.resources.ChangeStringInterface;
import com.quavivex.bookformats.ceb.resources.DRMDecryInterface;
import com.quavivex.bookformats.ceb.streammagazine.PageData;
import com.quavivex.bookformats.ceb.util.SimpleCrypto;
import com.quavivex.bookformats.exception.ChapterContentNotChargeException;
import com.quavivex.bookformats.online.OnlineReadingPlugin;
import com.quavivex.bookformats.online.OnlineSmilPlugin;
import com.pelrotra.sfreader.analysis.CommonAnalysts;
import com.pelrotra.sfreader.http.GetSystemBookmarkNew;
import com.pelrotra.sfreader.shelf.ShelfManager;
import com.pelrotra.sfreader.utils.UIEvent;
import com.pelrotra.sfreader.utils.UmengUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public abstract class BaseReaderActivity extends AppCompatActivity {
    private static final String TAG = "BaseReaderActivity";
    /**
     * Set to true by gotoTTS and back to false by each call of exitTTS. Being static, the flag is
     * shared by every reader instance in the process.
     */
    public static boolean sPlayingTTS = false;
    /**
     * Set at the start of onDestroy. onGotoChapterDone, canGotoChapter and the UI-thread load
     * callback check it, so work that finishes late on a background thread does nothing once the
     * screen is gone.
     */
    public boolean mIsDestroyed;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Created by init() on the loading thread from mBook.filePath and recycled in onDestroy. Until
     * it exists, saveSystemBookmark returns without saving.
     */
    protected FormatPlugin mFormatPlugin;
    protected ViewGroup mBottomRightView;
    /**
     * 书籍详细信息
     */
    protected Book mBook;
    /**
     * Chapters of every volume, flattened in order. updateBookInfo rebuilds the list from the book
     * metadata, and onGotoChapterDone reads chapter names from it by index.
     */
    protected ArrayList<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();

    protected PreferencesUtil mPreferencesUtil;
    private BookmakrItemAdapter bookmarkItemAdapter;
    private BookDigestsItemAdapter bookDigestsItemAdapter;
    private CatalogAdapter catalogAdapter;
    private CatalogFragment catalogFragment;

    /**
     * Table of contents for the catalog adapter. setCatalog appends to it on the UI thread, and a
     * purchase event can change an entry's type.
     */
    protected ArrayList<TOCItem> catalogList;
    /**
     * User bookmarks for this book. For types "1" and "4", init() loads them from the database,
     * and onDestroy uploads the list in the background.
     */
    protected ArrayList<Bookmark> bookmarks;

    /**
     * Highest valid chapter index, set by subclasses. canGotoChapter treats any larger index as
     * past the end of the book.
     */
    protected int chapterMax;
    private PullToRefreshScrollView mPullToRefreshView;
    private ViewGroup readerContentLay;
    protected boolean isBuySuccess = false;
    private AbsBaseReadView mReaderView;
    private BookReaderView bookReaderView;

    protected boolean isStartRead = false;
    protected boolean canAddUserBookmark = false;

    private View mBookmarkLabel;
    /**
     * Size of the central tap area; onCreate computes it from the screen shape.
     */
    private int toolTouchAreaW;
    private int toolTouchAreaH;
    private int toolbarTP;
    private int toolbarBP;
    /**
     * Left, right, top and bottom edges of the central tap rectangle. handlerTouchEvent opens the
     * menu when a tap is released strictly inside these bounds.
     */
    private int toolbarLP;
    private int toolbarRP;

    /**
     * Comes from the intent extra "extra_is_from_book_catalog". When true, onCreate does not show
     * the content view, showGetDataDialog keeps the waiting view hidden unless forced, and back
     * goes straight to the default handling.
     */
    private boolean isOutSideCatalog = false;
    /**
     * Auto-scroll mode. setAnimSettingChange keeps the screen on while this or isAutoTypeLRStart
     * is set. The flag is cleared on loss of window focus, screen off, onStop, any key event and
     * any error toast.
     */
    protected boolean isAutoStart = false;
    protected boolean isAutoPause = false;
    private AutoAnimHandler mAutoAnimHandler;
    /**
     * Last chapter reported by onGotoChapterDone, and -1 before the first one. It is passed to
     * updateChapter on pause and destroy.
     */
    private int mLastChapterIndex = -1;
    protected MSCSpeechService mSpeech;
    protected SoundSettingDialog mSoundSettingPopWin;
    /**
     * Timed page-turn mode. While it is set, dispatchTouchEvent hands every touch to
     * mAutoTypeLRTouchHandler.
     */
    private boolean isAutoTypeLRStart = false;
    private ZQBookInfo mBookInfo;
    /**
     * Platform touch slop in pixels. A finger that moves farther than this from the down point
     * turns the gesture into a move rather than a tap.
     */
    private int mScaledTouchSlop;
    private float mLastX;
    private float mLastY;
    /**
     * text selection
     */
    private TextSelectHandler mTextSelectHandler;
    /**
     * 加载视图
     */
    protected ViewGroup mWaitingView;
    /**
     * Timer for timed page turns. It is created once and rescheduled on each start, and stopped on
     * pause of auto-read and in onStop.
     */
    private RepeatTimerTask mRepeatTimerTask;
    private InitAsyncTask mInitAsyncTask;
    /**
     * Set before the drawing thread starts, so the cover is drawn at most once even if
     * drawBookCover is called from both the cover thread and a subclass.
     */
    private boolean mHasDrawnBookCover;
    private Dialog mLongTimeRemindDialog;
    /**
     * Alias of this activity, for use inside anonymous classes where "this" means the inner
     * object.
     */
    private BaseReaderActivity hostActivity = this;

    /**
     * Bridges the timed page-turn touch handler back to the activity, so a tap during that mode
     * pauses page turning.
     */
    private AutoTypeLRTouchHandler.AutoTypeLRTouchCallback mAutoTypeLRTouchCallback = new AutoTypeLRTouchHandler.AutoTypeLRTouchCallback() {
        @Override
        public void showAutoAnimSettingView() {
            hostActivity.showAutoAnimSettingView();
        }
    };
    /**
     * True from the dialog's show callback until its cancel callback. It stops the repeating
     * reminder from opening a second dialog over the first and tells onResume to re-fit the
     * dialog.
     */
    private boolean isLongTimeRemindDialogShowing = false;
    /**
     * Time at which onCreate ran. onDestroy subtracts it from the current time to report how long
     * the book was open.
     */
    private long mReadStartTime;

    /**
     * Result of getReaderIntent: intent is filled only when result is 0. Nonzero result codes
     * follow the table above getReaderIntent.
     */
    protected static class OpenBookResult {
        Intent intent;
        int result;
    }

    /**
     * Receives screen-off broadcasts, registered in onCreate and unregistered in onDestroy.
     */
    private ScreenListener mScreenListener;

    /**
     * Index into the auto_delayed array for auto-scroll speed. It is read from preferences at each
     * swipe and saved back when it changes.
     */
    private int mAutoDelayedType;

    /**
     * Finishes this reader when an "ACTION_FINISH_BOOK" broadcast arrives, so other screens can
     * close every open reader at once.
     */
    private BroadcastReceiver mBroadcastReceiver;


    /**
     * Used only when isLongPressEenabled returns true. It separates long presses from taps and
     * swipes before they reach handlerTouchEvent.
     */
    private TouchHandler mTouchHandler;


    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive UIEvents. The matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);

        mScaledTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        setContentView(R.layout.reader_lay);
        mBookmarkLabel = findViewById(R.id.bookmark_label);

        // 工具条触发区域
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // In portrait the tap area is a third of the width by half the height; in landscape it is
        // half the width by a third of the height. Example on 1080x1920: the area is 360x960, so
        // toolbarLP is (1080-360)>>1 = 360, toolbarRP is 720, toolbarTP is (1920-960)>>1 = 480 and
        // toolbarBP is 1440, which centers the area.
        if (screenHeight > screenWidth) {
            toolTouchAreaW = screenWidth / 3;
            toolTouchAreaH = screenHeight / 2;
        } else {
            toolTouchAreaW = screenWidth / 2;
            toolTouchAreaH = screenHeight / 3;
        }
        toolbarLP = (screenWidth - toolTouchAreaW) >> 1;
        toolbarRP = screenWidth - toolbarLP;
        toolbarTP = (screenHeight - toolTouchAreaH) >> 1;
        toolbarBP = screenHeight - toolbarTP;

        mTextSelectHandler = new TextSelectHandler(screenWidth, screenHeight);
        mAutoAnimHandler = new AutoAnimHandler();

        Intent intent = getIntent();
        // Without an intent there is no book to open, so the screen closes before any view setup.
        if (intent == null) {
            finish();
            return;
        }
        isOutSideCatalog = intent.getBooleanExtra("extra_is_from_book_catalog", false);

        Bundle bundle = intent.getExtras();
        //避免被回收线程强杀时，bookmark为空
        if (savedInstanceState != null) {
            mBook = (Book) savedInstanceState
                    .getSerializable("extra_name_book");
            mCurrentSystemBookmark = (Bookmark) savedInstanceState
                    .getSerializable("extra_bookmark");
        } else if (bundle != null) {
            mBook = (Book) bundle
                    .getSerializable("extra_name_book");
            mCurrentSystemBookmark = (Bookmark) intent
                    .getSerializableExtra("extra_bookmark");
        }

        // Every later step reads mBook, so a missing book ends the screen here.
        if (null == mBook) {
            finish();
            return;
        }

        // Optional task information. It may be null, in which case the speech dialog uses book id
        // 0 and no reading time is recorded on destroy.
        mBookInfo = (ZQBookInfo) bundle.getSerializable("zq_bookinfo");

        // A book with an empty type cannot be matched to a reader, so the screen closes.
        boolean isStreamMagazineTye = TextUtils.isEmpty(mBook.type);
        if (isStreamMagazineTye) {
            finish();
            return;
        }

        // 若内存回收或外部未传人bookmark，从数据库中取
        if (mCurrentSystemBookmark == null) {
            // Falls back to the progress stored on the shelf for this content id. The result may
            // still be null for a book never read before.
            mCurrentSystemBookmark = ShelfManager.getInstance().findBookmark(
                    mBook.contentID);
        }
        // 漫画和杂志的SeriesID不能为空
        ShelfManager.SERIES_TYPE type = ShelfManager
                .getSeriesTypeByContentType(mBook.type);
        // The shelf lookup runs only when the series id or name is empty. If the book is not on
        // the shelf, both fields keep their current values.
        if ((type == ShelfManager.SERIES_TYPE.MANHUA || type == ShelfManager.SERIES_TYPE.ZAZHI)
                && (TextUtils.isEmpty(mBook.seriesId) || TextUtils.isEmpty(mBook.seriesName))) {
            ShelfManager.ShelfItemInfo shelfItemInfo = ShelfManager
                    .getInstance().findAllItem(mBook.contentID, null, 0);
            if (shelfItemInfo != null) {
                mBook.seriesId = shelfItemInfo.contentInfo.seriesId;
                mBook.seriesName = shelfItemInfo.contentInfo.seriesName;
            }
        }
        // Some sources carry the literal text "null" as a series id. It is turned into a real null
        // so that the empty checks elsewhere treat it as missing.
        if ("null".equalsIgnoreCase(mBook.seriesId)) {
            mBook.seriesId = null;
        }

        // Runs on a background thread because the cover URL comes from the network. On a server or
        // result-code error logoUrl stays empty, and an existing mBook.logoUrl is never replaced.
        // The cover is drawn only while reading has not started, since the first page replaces it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String logoUrl = "";
                try {
                    logoUrl = DataSaxParser.getInstance(BaseReaderActivity.this).getContentCover(mBook.contentID, ClientInfoUtil.screenWidth);
                } catch (ResultCodeException e) {
                    e.printStackTrace();
                } catch (ServerErrException e) {
                    e.printStackTrace();
                }

                // 如果book没有logo, 使用网上获取的logo
                if (TextUtils.isEmpty(mBook.logoUrl)) {
                    mBook.logoUrl = logoUrl;
                }

                if (!isStartRead) {
                    drawBookCover();
                }
            }
        }).start();
        // The loading view starts hidden; showGetDataDialog reveals it when loading begins.
        initWaitingView();

        canAddUserBookmark = false;

        mBottomRightView = (ViewGroup) findViewById(R.id.bottom_right_lay);
        // The subclass fills the bottom-right area now, but the area is made visible only after
        // loading succeeds.
        onFillFootView(mBottomRightView);

        // 初始化目录、添加的书签、笔记的数据源
        this.catalogList = new ArrayList<TOCItem>();
        this.bookmarks = new ArrayList<Bookmark>();
        // getCurrentCatalog is called before any content is loaded, so subclasses must answer it
        // before init has run. The third argument is true only when fromType is 2.
        this.catalogAdapter = new CatalogAdapter(hostActivity, catalogList,
                getCurrentCatalog(), mBook.fromType == 2 ? true
                : false);
        this.bookmarkItemAdapter = new BookmakrItemAdapter(this,
                bookmarks);

        bookDigestsItemAdapter = new BookDigestsItemAdapter(this,
                mTextSelectHandler);
        BookDigestsItemAdapter.onShareListener listener = new BookDigestsItemAdapter.onShareListener() {

            @Override
            public void onShare(BookDigests bookDigests) {
                String msg = bookDigests.getMsg();
                if (msg != null && !msg.isEmpty()) {
                }
            }
        };

        bookDigestsItemAdapter.setShareListener(listener);

        readerContentLay = (ViewGroup) findViewById(R.id.reader_content_lay);
        // Only an AbsBaseReadView gets the screen bounds and the page listener that saves
        // progress. A BookReaderView is also kept separately because speech needs its current page
        // position and chapter name.
        View view = newReaderContentView();
        if (view instanceof AbsBaseReadView) {
            mReaderView = (AbsBaseReadView) view;
            mReaderView.setBounds(screenWidth, screenHeight);
            mReaderView.setPageChangedListener(mPageChangedListener);
        }

        if (view instanceof BookReaderView) {
            bookReaderView = (BookReaderView) view;
        }

        mPullToRefreshView = (PullToRefreshScrollView) readerContentLay.findViewById(R.id.pull_refresh_scrollview);

        // Without pull support, the pull-to-refresh wrapper is removed and the content view goes
        // straight into the layout. With it, the content sits inside the scroll view, whose
        // touches are routed to handlerTouchEvent so center taps and page turns still work.
        if (allowPull() == false) {
            ViewGroup viewGroup = (ViewGroup) mPullToRefreshView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mPullToRefreshView);
            }
            getReaderContentLay().addView(view);
        } else {
            ScrollView scrollView = mPullToRefreshView.getRefreshableView();
            scrollView.addView(view);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return handlerTouchEvent(motionEvent);
                }
            });
        }

        // 初始化阅读设置信息
        mPreferencesUtil = PreferencesUtil.getInstance(hostActivity);

        // The stored reading brightness is applied only when the user has not chosen system
        // brightness; see setScreenBrightess for the lower limit.
        if (!mPreferencesUtil.getUseSystemBrightness()) {
            setScreenBrightess(mPreferencesUtil.getReadLight());
        }

        // A stored timeout of -1 means the system value has not been captured yet. It is captured
        // before the reader's own timeout is applied, so onPause can put the system value back.
        if (-1 == mPreferencesUtil.getScreenTimeOut()) {
            int screenTimeOut = getScreenTimeOut();
            mPreferencesUtil.setScreenTimeOut(screenTimeOut);
            setScreenOffTime(mPreferencesUtil.getUserScreenTimeOut());
        }

        // Shows the content background at once so the screen is not blank while the book loads.
        if (!isOutSideCatalog) {
            //先显示内容背景
            showReaderContentView();
        }

        // Starts loading: the waiting view appears, init and the subclass's InitRunnable run on a
        // worker thread, and the outcome comes back to the UI thread.
        mInitAsyncTask = new InitAsyncTask(getInitRunnable());
        mInitAsyncTask.startThread();


        mScreenListener = new ScreenListener();
        registerReceiver(mScreenListener, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Starting a text selection stops auto-scroll first, so the page does not move under the
        // selection handles.
        SelectorControlView controlView = new SelectorControlView(readerContentLay, this) {
            @Override
            public void onInit(float centerX, float centerY, Bitmap bitmap, AbsTextSelectHandler selectHandler) {
                if (isAutoStart) {
                    isAutoStart = false;
                    setAnimSettingChange();
                }
                super.onInit(centerX, centerY, bitmap, selectHandler);
            }
        };
        mTextSelectHandler.setSelectorLocationListener(controlView);

        CommentTipControlView commentTipControlView = new CommentTipControlView(readerContentLay, this) {

        };

        mTextSelectHandler.SetCommentTipListener(commentTipControlView);
        mTextSelectHandler.setRectOffset(0, 0);
        // Events that the selection handler passes on go to the framework dispatcher, not back
        // through this class's dispatchTouchEvent.
        mTextSelectHandler.setTouchEventDispatcher(new TouchEventDispatcher());


        // Long presses go to the subclass's onLongPress. Taps and the replayed start of a swipe go
        // to handlerTouchEvent.
        mTouchHandler = new TouchHandler(new TouchHandlerRunnable() {
            @Override
            public void onLongPressRunnable() {
                BaseReaderActivity.this.onLongPress();
            }

            @Override
            public void dispatchTouchEvent(MotionEvent event) {
                BaseReaderActivity.this.handlerTouchEvent(event);
            }
        });

        mAutoTypeLRTouchHandler = new AutoTypeLRTouchHandler(mAutoTypeLRTouchCallback);

        // The long-reading reminder starts here for text-based types, and again from onResume,
        // which does nothing while a task already runs.
        if (isNeedStartLongTimeRemindTask()) {
            startLongTimeRemindTask();
        }

        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BaseReaderActivity.this.finish();
                }
            };
            registerReceiver(mBroadcastReceiver, new IntentFilter("ACTION_FINISH_BOOK"));
        }

        // Start of the reading period used for the content time update in onDestroy.
        mReadStartTime = System.currentTimeMillis();

    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        int count = repeatCount;

        if (count >= 1) {
            return true;
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    /**
     * Looks up the loading overlay and hides it; dispatchTouchEvent and dispatchKeyEvent block
     * input while it is shown.
     */
    private void initWaitingView() {
        mWaitingView = (ViewGroup) findViewById(R.id.reader_loading_lay);
        mWaitingView.setVisibility(View.GONE);
    }

    protected ViewGroup getReaderContentLay() {
        return readerContentLay;
    }

    /**
     * 初始化view资源初始化之前调用
     */
    protected abstract void initRes();

    protected abstract View newReaderContentView();

    /**
     * 填充底部view
     *
     * @param footView
     */
    protected abstract void onFillFootView(ViewGroup footView);

    /**
     * 目录加载
     */
    protected void setCatalog(ArrayList<TOCItem> catalogList) {
        if (catalogList == null) {
            return;
        }
        final ArrayList<TOCItem> newItems = catalogList;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseReaderActivity.this.catalogList.addAll(newItems);
                catalogAdapter.setCurrentCatalogPosition(getCurrentCatalog());
                catalogAdapter.notifyDataSetChanged();
            }
        });
    }

    protected void selectCatalog(int position) {

    }

    /**
     * 获取PageNums
     *
     * @return
     */
    protected abstract int getPageNums();

    /**
     * 获取当前页Page
     *
     * @return
     */
    protected abstract int getCurPage();

    /**
     * 跳转到哪一章
     *
     * @param chapter
     */
    protected void onGotoChapter(int chapter) {

    }

    /**
     * 获取属于第几章
     *
     * @return
     */
    protected abstract int getCurrentCatalog();


    /**
     * When a text selection or edit is open, the first page command only closes it; the page turns
     * on the next command.
     */
    private void performGotoPage(int page) {
        if (!closeTextSelect()) {
            gotoPage(page);
        }
    }

    /**
     * 跳转到哪一页
     *
     * @param page
     */
    protected abstract void gotoPage(int page);

    /**
     * 是否有前面页数
     *
     * @return
     */
    protected boolean hasPreSet() {
        return false;
    }

    /**
     * 打开前面页数
     */
    protected void gotoPreSet() {

    }

    /**
     * 是否有后续页数
     *
     * @return
     */
    protected boolean hasNextSet() {
        return false;
    }

    /**
     * 打开后续页数
     */
    protected void gotoNextSet() {

    }

    /**
     * Each page change refreshes the bookmark marker for the new page. Subclasses override
     * reflashCurrentPageBookmark to do the work.
     */
    protected void onCurPageChange(int position) {
        reflashCurrentPageBookmark();
    }

    /**
     * 是否允许上下拉
     *
     * @return
     */
    protected abstract boolean allowPull();

    /**
     * 长按
     *
     * @return
     */
    protected boolean onLongPress() {
        return false;
    }


    /**
     * 是否开启长按
     *
     * @return
     */
    protected boolean isLongPressEenabled() {
        return false;
    }


    /**
     * 是否开启文本选中
     *
     * @return
     */
    protected abstract boolean isTextSelectHandlEenabled();

    /**
     * 刷新当前页书签
     */
    protected void reflashCurrentPageBookmark() {

    }


    public abstract void destroy();

    /**
     * 购买结果处理
     *
     * @param flag
     */
    protected abstract void dealBuyResult(final int flag);

    /**
     * Fades the bookmark marker in over 200 ms.
     */
    protected void showBookmark() {
        mBookmarkLabel.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        mBookmarkLabel.startAnimation(animation);
    }

    /**
     * Fades the marker out over 200 ms, but only when it is not already invisible, so the fade is
     * not replayed on every page without a bookmark.
     */
    protected void showAddBookmark() {
        if (mBookmarkLabel.getVisibility() != View.INVISIBLE) {
            mBookmarkLabel.setVisibility(View.INVISIBLE);
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(200);
            mBookmarkLabel.startAnimation(animation);
        }
    }

    /**
     * 显示阅读内容界面
     */
    protected void showReaderContentView() {
        // Making the content visible also resets the reader view's cache and bounds through
        // updateStatusBar.
        readerContentLay.setVisibility(View.VISIBLE);
        updateStatusBar(false);
    }

    /**
     * The show argument is not read, so showing and hiding the menu both drop the reader view's
     * cache and set its bounds from the current display metrics. That lets the page be laid out
     * again after a size change.
     */
    private void updateStatusBar(boolean show) {
        if (mReaderView != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mReaderView.resetCache();
            mReaderView.setBounds(dm.widthPixels, dm.heightPixels);
        }
    }

    /**
     * 绘制书籍封面
     */
    protected void drawBookCover() {
        // Drawing needs the reader view and either a name or an author. The flag is set before the
        // thread starts, so a second call made during drawing does not start another thread.
        // getBookCover runs on that background thread.
        if (!mHasDrawnBookCover && mReaderView != null
                && (!TextUtils.isEmpty(mBook.name) || !TextUtils.isEmpty(mBook.author))) {
            mHasDrawnBookCover = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mReaderView.setBookCover(mBook.name, mBook.author, getBookCover());
                }
            }).start();
        }
    }

    /***
     * 获取cover
     *
     * @return
     */
    protected Bitmap getBookCover() {
        return null;
    }

    /**
     * 阅读记录重写
     */
    protected void onGotoChapterDone(int position, int chapter) {
        // Chapter loads that finish after destroy are ignored, so no guide view or bookmark write
        // touches a dead screen.
        if (mIsDestroyed) {
            return;
        }

        mLastChapterIndex = chapter;
        isStartRead = true;
        chapterIndexToChapterId(chapter);
        String chapterName = "";
        // The chapter name is read only when the index is within chapterList, so a load whose
        // chapter is beyond the metadata list gets an empty name.
        if (chapterList.size() > chapter) {
            chapterName = chapterList.get(chapter).chapterName;
        }

        // The reading guide overlay is added on the first chapter load ever. The preference is set
        // at once, so later chapters and later books never show it again. A tap or the back key
        // removes it.
        if (readerContentLay != null && mGuideView == null && !PreferencesUtil.getInstance(this).getHasShownReadGuide()) {
            mGuideView = LayoutInflater.from(this).inflate(R.layout.guide_read, null);
            readerContentLay.addView(mGuideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeGuideView();
                }
            });

            PreferencesUtil.getInstance(this).setHasShownReadGuide(true);
        }

        // Now that reading has started, any property-change message that arrived during loading is
        // shown.
        notifyPropertyChange();

        // Types "1", "6" and "4" save progress on every chapter change. Other types save through
        // page changes and destroy.
        if (mBook != null && ("1".equals(mBook.type)
                || "6".equals(mBook.type)
                || "4".equals(mBook.type))) {
            saveSystemBookmark(false, true);
        }
    }

    private View mGuideView;

    /**
     * Removes the reading guide overlay and clears the reference, so onBackPressed stops treating
     * it as open.
     */
    private void removeGuideView() {
        if (readerContentLay != null && mGuideView != null) {
            readerContentLay.removeView(mGuideView);
            mGuideView = null;
        }
    }

    /**
     * 获取书签
     *
     * @return
     */
    protected abstract Bookmark newSystemBookmark();

    // 结果码：0 成功，1 无SD卡，2 文件不存在，3 无网络，4 无书籍，5 空文件，6 文件过小
    public static OpenBookResult getReaderIntent(Context context, String contentId, String contentName, String contentType, Bookmark bookmark) {
        Intent intent = new Intent();
        OpenBookResult openBookResult = new OpenBookResult();
        openBookResult.result = 0;
        int downloadResult = getDownloadIntent(context, intent, contentId, contentType, bookmark);
        if (downloadResult == 0) {
            openBookResult.intent = intent;
            return openBookResult;
        }
        int localResult = getLocalIntent(context, intent, contentId, contentName, contentType, bookmark);
        if (localResult == 0) {
            openBookResult.intent = intent;
            return openBookResult;
        }
        int onlineResult = getOnlineIntent(context, intent, contentId, contentName, contentType, bookmark);
        if (onlineResult == 0) {
            openBookResult.intent = intent;
            return openBookResult;
        }

        // 取第一个不是“无书籍”的错误
        if (downloadResult != 4) {
            openBookResult.result = downloadResult;
        } else if (localResult != 4) {
            openBookResult.result = localResult;
        } else {
            openBookResult.result = onlineResult;
        }
        return openBookResult;
    }

    // 下载阅读
    private static int getDownloadIntent(Context context, Intent intent,
                                         String contentID, String contentType, Bookmark bookmark) {
        //如果contentType没传进来，先取出来
        DownloadInfo info = null;
        boolean isFoundContentType = false;
        // With no type given, the type is read from the downloaded file's CEB metadata. If that
        // still gives nothing, the content cannot be opened from downloads and 4 is returned.
        if (TextUtils.isEmpty(contentType)) {
            try {
                DLBooks_Dao downLoadDao = new DLBooks_Dao(context);
                info = downLoadDao.getDownloadInfo(contentID);

                if (info != null) {
                    contentType = getCebContentType(info.filePathLocation);
                    isFoundContentType = true;
                }
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(contentType)) {
                return 4;
            }
        }
        Book book = new Book();
        book.contentID = contentID;
        book.fromType = 3;
        int fromType = 3;
        // Type "4" is opened through the online plugin even when downloaded. Offline, the download
        // record's position becomes the bookmark's chapter. Online, info is cleared, so this
        // method returns 4 and getReaderIntent goes on to the online builder.
        if ("4".equals(contentType)) {// 是否是下载下来的在线阅读
            book.fromType = 2;
            fromType = 2;
            if (null == bookmark) {
                bookmark = ShelfManager.getInstance().findBookmark(
                        contentID);
            }
            if (bookmark == null || TextUtils.isEmpty(bookmark.chapterID)
                    || "-1".equals(bookmark.chapterID)) {
            }

            // 在线阅读断网情况下，从数据库里面读取下载的书籍信息
            if (!ApnUtil.isNetAvailable(context)) {
                DLBooks_Dao downLoadDao = new DLBooks_Dao(context);
                info = downLoadDao.getDownloadInfo(contentID);

                if (info != null) {
                    if (bookmark == null) {
                        bookmark = new Bookmark();
                        bookmark.contentID = book.contentID;
                    }
                    bookmark.chapterID = String.valueOf(info.position);
                }
                isFoundContentType = true;
            } else {
                isFoundContentType = true;
                info = null;
            }
        } else if (info == null) {
            DLBooks_Dao downLoadDao = new DLBooks_Dao(context);
            info = downLoadDao.getDownloadInfo(contentID);
        }

        // No download record for this content means the downloaded source does not apply.
        if (info == null) {
            return 4;
        }
        File file = null;
        // An empty file location leaves file null, so the method returns 2. A non-empty location
        // needs external storage, otherwise 1 is returned.
        if (!TextUtils.isEmpty(info.filePathLocation)) {
            if (!FileUtil.isSDcardExist()) {
                return 1;
            }
            file = new File(info.filePathLocation);
        }
        // Only an existing regular file can be opened. If the type was not found from the file
        // before, its CEB metadata may refine it now, but an empty result keeps the caller's type.
        if (file != null && file.exists() && file.isFile()) {
            if (!isFoundContentType) {
                String contentTypeNew = getCebContentType(info.filePathLocation);
                if (!TextUtils.isEmpty(contentTypeNew)) {
                    contentType = contentTypeNew;
                }
            }
            book.author = info.authorName;
            book.name = info.contentName;
            book.type = contentType;
            book.logoUrl = info.logoUrl;
            // The ".online" suffix on the content id makes the plugin manager load the book
            // through the online plugin, not the local file path.
            if (fromType == 2) {
                book.filePath = info.contentID + ".online";
            } else {
                book.filePath = info.filePathLocation;
            }
            if (bookmark != null) {
                book.seriesId = bookmark.seriesId;
                book.seriesName = bookmark.seriesName;
            }
            // A type with no reader activity cannot be opened, which is reported as "no book".
            Class<?> cls = getReaderClass(contentType);
            if (cls == null) {
                return 4;
            }
            intent.setClass(context, cls);
            if (bookmark != null) {
                intent.putExtra("extra_bookmark", bookmark);
            }
            intent.putExtra("extra_name_book", book);
            return 0;
        }
        return 2;
    }

    // 本地阅读
    private static int getLocalIntent(Context context, Intent intent,
                                      String bookPath, String contentName, String contentType, Bookmark bookmark) {
        Book book = null;
        if (!String.valueOf(10).equals(contentType)) {
            return 4;
        }
        if (!FileUtil.isSDcardExist()) {
            return 1;
        }
        FileUtil.FILE_STATUS status = FileUtil
                .getFileStatus(bookPath);
        if (status == FileUtil.FILE_STATUS.NOT_EXSITS) {
            return 2;
        }
        if (status == FileUtil.FILE_STATUS.EXISTS_BUT_EMPTY) {
            return 5;
        }
        if (status == FileUtil.FILE_STATUS.EXISTS_BUT_SMALL) {
            return 6;
        }
        book = new Book();
        book.fromType = 4;
        book.filePath = bookPath;
        book.contentID = bookPath;
        book.type = contentType;
        book.name = contentName;
        book.isNeedBuy = false;

        if (PluginManager.isCEBFormatAtFilePath(bookPath)) {
            try {
                FormatPlugin formatPlugin = PluginManager.instance()
                        .getPlugin(bookPath);
                BookMetaInfo metaInfo = formatPlugin.getBookMetaInfo();
                if (metaInfo == null || TextUtils.isEmpty(metaInfo.type)) {
                    book = null;
                } else {
                    String newContentType = contentType;
                    if (metaInfo.bookType.equals("书籍")) {
                        newContentType = "1";
                    } else if (metaInfo.bookType.equals("漫画")) {
                        newContentType = "2";
                    } else if (metaInfo.bookType.equals("杂志")) {
                        if (metaInfo.type.equals("流式")) {
                            newContentType = "6";
                        } else if (metaInfo.type.equals("版式")) {
                            newContentType = "3";
                        }
                    }

                    book.contentID = metaInfo.contentId;
                    book.type = newContentType;
                    book.name = metaInfo.bookTitle;
                    book.logoUrl = "temp://" + metaInfo.contentId;
                }
                formatPlugin.recyle();
            } catch (Exception e) {
                book = null;
            }
        }

        if (book == null) {
            return 4;
        }

        Class<?> cls = getReaderClass(book.type);
        if (cls == null) {
            return 4;
        }
        intent.setClass(context, cls);
        if (bookmark != null) {
            intent.putExtra("extra_bookmark", bookmark);
        }
        intent.putExtra("extra_name_book", book);
        return 0;
    }

    // 文件下载阅读
    private static int getOnlineIntent(Context context, Intent intent,
                                       String contentID, String contentName, String contentType, Bookmark bookmark) {
        Book book = new Book();
        book.name = contentName;
        book.contentID = contentID;
        book.type = contentType;
        book.fromType = 2;
        if (bookmark != null) {
            book.seriesId = bookmark.seriesId;
            book.seriesName = bookmark.seriesName;
        }
        if (!ApnUtil.isNetAvailable(context)) {
            return 3;
        }
        if (TextUtils.isEmpty(contentType)) {
            return 4;
        }
        // Types "2" and "3" also need external storage (code 1), which the other online types do
        // not check.
        if (contentType.equals("2")
                || contentType.equals("3")) {
            if (!FileUtil.isSDcardExist()) {
                return 1;
            }
            book.filePath = contentID + ".online_smil";
        } else if (contentType.equals("6")) {
            book.filePath = contentID + ".online_stream_magazine";
        } else if (contentType.equals("1") || contentType.equals("4")) {
            book.filePath = contentID + ".online";
        }

        if (book.filePath == null) {
            return 4;
        }
        Class<?> cls = getReaderClass(book.type);
        if (cls == null) {
            return 4;
        }
        intent.setClass(context, cls);
        if (bookmark != null) {
            intent.putExtra("extra_bookmark", bookmark);
        }
        intent.putExtra("extra_name_book", book);
        return 0;
    }

    /**
     * Maps a content type to its reader: "1" and "4" to the book reader, "3" to the magazine
     * reader, "2" to the cartoon reader, "6" to the stream-magazine reader, and the text type to
     * the text reader. Any other value returns null, which every caller turns into code 4.
     */
    public static Class<?> getReaderClass(String contentType) {
        Class<?> cls = null;
        if ("1".equals(contentType)
                || "4".equals(contentType)) {
            cls = BookReaderActivity.class;
        } else if ("3".equals(contentType)) {
            cls = MagazineReaderActivity.class;
        } else if ("2".equals(contentType)) {
            cls = CartoonReaderActivity.class;
        } else if ("6".equals(contentType)) {
            cls = StreamMagazineReaderActivity.class;
        } else if (ContentInfo.CONTENT_TYPE_TEXT.equals(contentType)) {
            cls = TextReaderActivity.class;
        }
        return cls;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("extra_name_book", mBook);
        if (mCurrentSystemBookmark != null) {
            outState.putSerializable("extra_bookmark", mCurrentSystemBookmark);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on the loading thread. It opens the plugin, gathers metadata, digests and bookmarks,
     * and then sets the plugin's screen size, paths, string conversion and resource access. Any
     * exception is shown as a toast and gives false, which makes the load flow post status 2 and
     * finish the screen.
     */
    private boolean init() {
        try {
            mFormatPlugin = PluginManager.instance().getPlugin(mBook.filePath);
            if (mFormatPlugin == null) {
                return false;
            }

            // An online plugin gets its metadata later, so book information is updated from the
            // listener. Other plugins have it at once.
            if (mFormatPlugin instanceof OnlineReadingPlugin) {
                ((OnlineReadingPlugin) mFormatPlugin).setOnMetaInfoAcquiredListener(new OnlineReadingPlugin.OnMetaInfoAcquiredListener() {

                    @Override
                    public void onAcquired() {
                        BaseReaderActivity.this.updateBookInfo();
                    }
                });
            } else {
                updateBookInfo();
            }

            // Saved digests for this book are rewritten with the current author name.
            ArrayList<BookDigests> bookDigestss = BookDigestsDB.getInstance(hostActivity)
                    .getListBookDigests(mBook.contentID);
            if (bookDigestss.size() > 0) {
                for (int i = 0; i < bookDigestss.size(); i++) {
                    BookDigests bookDigests = bookDigestss.get(i);
                    bookDigests.setAuthor(mBook.author);
                    BookDigestsDB.getInstance(hostActivity).saveOrUpdateBookDigest(bookDigests);
                }
            }

            isBuySuccess = false;
            // initRes runs only after updateBookInfo, so subclasses see the final type and chapter
            // list of non-online books.
            initRes();

            if ("1".equals(mBook.type) || "4".equals(mBook.type)) {
                // 初始化笔记和书签
                ArrayList<Bookmark> databaseBookmarks = BookmarkDBHanlder.getUserBookmarks(hostActivity, mBook.contentID);
                // The time strings are reformatted after the list is added. Both lists hold the
                // same Bookmark objects, so the displayed list gets the formatted times.
                bookmarks.addAll(databaseBookmarks);
                int size = databaseBookmarks.size();
                for (int i = 0; i < size; i++) {
                    Bookmark bookmark = databaseBookmarks.get(i);
                    String temp = bookmark.showTime;
                    databaseBookmarks.get(i).showTime = CommonUtil.getNowDay(temp);
                }
            }
            LogUtil.v("bookmark size: " + bookmarks.size());
            // The adapter may only be notified on the UI thread, and init runs off it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bookmarkItemAdapter.notifyDataSetChanged();
                }
            });
            mFormatPlugin.setScreenWidth(screenWidth);
            mFormatPlugin.setScreenHeight(screenHeight);
            mFormatPlugin.setBooksOnlinePath(Constants.BOOKS_ONLINE);
            mFormatPlugin.setChangeStringInterface(new ChangeStringInterface() {

                @Override
                public String changeString(String path) {
                    return ChangeLanguageUtil.changeNetworkString(path);
                }
            });

            if (mFormatPlugin instanceof CEBPlugin) {
                // Encrypted CEB resources are decrypted with a key taken from the content ticket.
                // The key is fetched once and cached in keyValue for the life of the activity.
                mFormatPlugin.setDecryInterface(new DRMDecryInterface() {

                    @Override
                    public InputStream decryption(byte[] key, byte[] data) throws Exception {
                        LogUtil.v("decryption");
                        if (TextUtils.isEmpty(keyValue)) {
                            try {
                                // For fromType 3 cartoon or magazine books, the waiting view is
                                // shown while the ticket is fetched, but only when no DRM key for
                                // this content is held in SharedStatic.
                                if (mBook.fromType == 3
                                        && ("2".equals(mBook.type)
                                        || "3"
                                        .equals(mBook.type))) {

                                    if (SharedStatic.getDrmKeyValue(mBook.contentID) == null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BaseReaderActivity.this.showGetDataDialog(false);
                                            }
                                        });
                                    }
                                }

                                DRMSaxParser drmSaxParser = DRMSaxParser
                                        .getInstance(BaseReaderActivity.this);
                                ContentTicket ticket = drmSaxParser
                                        .getContentTicket(mBook.contentID);
                                keyValue = ticket.keyValue;

                            } catch (Exception e) {
                                LogUtil.e("decryption 1", e);
                                // Ticket errors map to user messages: result code "1002" becomes a
                                // not-charged chapter exception, an empty result code or a server
                                // error asks the user to check the network or login, and anything
                                // else is rethrown.
                                if (e instanceof DRMException) {
                                    DRMException DRMException = (DRMException) e;
                                    if ("1002".equals(DRMException.getResultCode())) {
                                        throw new ChapterContentNotChargeException("您请求的章节需要付费");
                                    } else if (TextUtils.isEmpty(DRMException.getResultCode())) {
                                        throw new ServerErrException("获取数据失败，请确认网络是否正常或是否已登录？");
                                    } else {
                                        throw e;
                                    }
                                } else if (e instanceof ServerErrException) {
                                    throw new ServerErrException("获取数据失败，请确认网络是否正常或是否已登录？");
                                }
                                throw e;
                            }
                        }

                        InputStream input = null;
                        try {
                            byte[] result = SimpleCrypto.decryptAESCBC128(
                                    Base64.decode(keyValue), key, data);
                            input = new ByteArrayInputStream(result);
                        } catch (Exception e) {
                            LogUtil.e("decryption 3", e);
                            DRMDataDB db = new DRMDataDB(BaseReaderActivity.this);
                            db.open();
                            db.deleteContentTicket(mBook.contentID);
                            db.close();
                            try {
                                DRMSaxParser drmSaxParser = DRMSaxParser
                                        .getInstance(BaseReaderActivity.this);
                                ContentTicket ticket = drmSaxParser
                                        .getContentTicket(mBook.contentID);
                                keyValue = ticket.keyValue;
                            } catch (Exception e2) {
                                LogUtil.e("decryption 2", e2);
                                if (e2 instanceof DRMException) {
                                    String resultCode = ((DRMException) e2)
                                            .getResultCode();
                                    // As in the first fetch, an empty result code asks the user
                                    // to check the network or login.
                                    if ("1002".equals(resultCode)) {
                                        throw new ChapterContentNotChargeException("您请求的章节需要付费");
                                    } else if (TextUtils.isEmpty(resultCode)) {
                                        throw new ServerErrException("获取数据失败，请确认网络是否正常或是否已登录？");
                                    } else {
                                        throw e2;
                                    }
                                } else {
                                    throw e2;
                                }

                            }
                            try {
                                byte[] result = SimpleCrypto.decryptAESCBC128(
                                        Base64.decode(keyValue), key, data);
                                input = new ByteArrayInputStream(result);
                            } catch (Exception e3) {
                                ThrowableExtension.printStackTrace(e3);
                                throw e3;
                            }
                        }
                        return input;
                    }
                });
            } else if (mFormatPlugin instanceof OnlineSmilPlugin) {
                // Online layout files map to a cache path. When that file is missing, a download
                // is started through DownloadFile, and the path is returned either way.
                mFormatPlugin
                        .setSmilOnlineFileInterface(new SmilOnlineFileInterface() {

                            @Override
                            public String getOnlineFilePath(String fileName, String fileID, String fileAddr) {
                                String filePath = OnlineReadUtil
                                        .getCacheReadFilePath(fileID, fileAddr);

                                LogUtil.i("file content id: " + fileID
                                        + "; path: " + filePath);
                                if (!FileUtil.isFileExists(filePath)) {
                                    new DownloadFile().downloadOnlineFile(
                                            fileName, fileID, fileAddr);
                                }
                                return filePath;
                            }
                        });
            }
            return true;
        } catch (Exception e) {
            showErrorTip(e);
        }
        return false;
    }

    /**
     * Copies price, order and charge data from the metadata. The type, series, title and author
     * are overwritten only by non-empty values, so a plugin with partial metadata keeps what the
     * intent supplied. When there is no metadata at all, nothing changes, including chapterList.
     */
    private void updateBookInfo() {
        BookMetaInfo metaData = mFormatPlugin.getBookMetaInfo();
        if (metaData != null) {
            mBook.bookSeries = metaData.bookSeries;
            mBook.price = metaData.price;
            mBook.offersPrice = metaData.offersPrice;
            mBook.readPointPrice = metaData.readPointPrice;
            mBook.isOrdered = metaData.isOrdered;
            mBook.isNeedBuy = metaData.chargeFlag;
            mBook.isFinished = metaData.isFinished;
            // Example: type "1" passes through, while CEB names such as "杂志" with layout "版式" give
            // "3". An unknown name gives null, which keeps the current type.
            String realType = ensureValideContentType(metaData.bookType, metaData.type);
            if (!TextUtils.isEmpty(realType)) {
                mBook.type = realType;
            }
            if (!TextUtils.isEmpty(metaData.seriesId)) {
                mBook.seriesId = metaData.seriesId;
            }
            if (!TextUtils.isEmpty(metaData.seriesName)) {
                mBook.seriesName = metaData.seriesName;
            }
            if (!TextUtils.isEmpty(metaData.bookTitle)) {
                mBook.name = metaData.bookTitle;
            }


            if (!TextUtils.isEmpty(metaData.author)) {
                mBook.author = metaData.author;
            }
            if (mTextSelectHandler != null) {
                mTextSelectHandler.setBasicInfo(mBook.name, mBook.author, mBook.logoUrl);
            }
            List<VolumnInfo> list = metaData.volumnList;

            // The chapter list is rebuilt from scratch from the volumes, skipping null volumes and
            // volumes without chapters, so chapter indexes follow volume order.
            chapterList.clear();

            if (list != null && !list.isEmpty()) {
                for (VolumnInfo volumnInfo : list) {
                    if (volumnInfo == null)
                        continue;

                    if (volumnInfo.chapterInfoList != null) {
                        chapterList.addAll(volumnInfo.chapterInfoList);
                    }
                }
            }
        }
    }

    /**
     * 自动下载
     */
    protected void autoDownload() {
        try {
            if (!PreferencesUtil.getInstance(BaseReaderActivity.this)
                    .isBuyAndDownload()) {
                return;
            }

            if (mBook == null) {
                return;
            }

            if ("4".equals(mBook.type)) {
                return;
            }

            if (!FileUtil.isSDcardExist()) {
                return;
            }

            if (mBook.file_size > FileUtil.getStorageSize()) {
                return;
            }

            ContentInfo contentInfo = new ContentInfo();
            contentInfo.contentID = mBook.contentID;
            contentInfo.contentName = mBook.name;
            contentInfo.authorName = mBook.author;
            contentInfo.contentType = mBook.type;
            contentInfo.logoUrl = mBook.logoUrl;

            final ArrayList<ContentInfo> list = new ArrayList<ContentInfo>();
            list.add(contentInfo);
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    DownLoadUtil.downloadBooks(list, hostActivity, false);
                }
            };
            timer.schedule(timerTask, 5000);
        } catch (Exception e) {

        }
    }

    /**
     * Set once the finger has moved past the touch slop since the last down event; it stops the
     * release from counting as a menu tap.
     */
    private boolean mMoved;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSpeech != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        if (ev.getX() == 0 && ev.getY() == 0) {
            return super.onTouchEvent(ev);
        }

        if (catalogFragment != null && catalogFragment.isDisplayCatalog()) {
            return super.onTouchEvent(ev);
        }

        if (isLongPressEenabled() && mTouchHandler.onTouchEvent(ev)) {
            return true;
        }
        return handlerTouchEvent(ev);
    }

    /**
     * Keeps the down point and watches for movement beyond the slop. A release with no movement
     * inside the central rectangle opens the menu and stops there; every other event reaches the
     * subclass's touchEvent. Example on 1080x1920: a tap released at (540, 960) opens the menu,
     * and one at (100, 960) goes to touchEvent, where subclasses turn pages.
     */
    protected boolean handlerTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                /** 事件结束触发点击， 显示toolbar **/
                if (!mMoved && (x > toolbarLP && x < toolbarRP) && (y > toolbarTP && y < toolbarBP)) {
                    showMenuWindow();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While speech is running, a drag is not passed to the subclass, so it cannot turn
                // pages away from the text being read.
                if (mSpeech != null) {//如果正在朗读，拦截滑动事件
                    return false;
                }
                float lastX = Math.abs(x - mLastX);
                float lastY = Math.abs(y - mLastY);
                if (lastX > mScaledTouchSlop || lastY > mScaledTouchSlop) {
                    mMoved = true;
                }
                break;
        }
        return touchEvent(ev);
    }

    protected abstract boolean touchEvent(MotionEvent event);

    /**
     * Returns true only for 0 through chapterMax. Outside that range it shows a top or bottom
     * toast, or moves to the previous or next set when one exists, and still returns false because
     * that set is opened by the callee.
     */
    protected boolean canGotoChapter(int chapter) {
        if (mIsDestroyed) {
            return false;
        }
        if (chapter < 0) {
            if (!hasPreSet()) {
                ToastUtil.showToast(this, R.string.tip_reach_top);
                return false;
            } else {
                gotoPreSet();
            }
        } else if (chapter > chapterMax) {
            if (!hasNextSet()) {
                ToastUtil.showToast(this, R.string.tip_reach_bottom);
                return false;
            } else {
                gotoNextSet();
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (isOutSideCatalog) {
            super.onBackPressed();
            return;
        }
        if (exitTTS()) {
            return;
        }
        if (closeTextSelect()) {
            return;
        }
        if (mGuideView != null) {
            removeGuideView();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns true when a selection or edit was open and has now been closed, so callers treat the
     * event as used. It also clears the selection's bookmark and digest links.
     */
    private boolean closeTextSelect() {
        if (mTextSelectHandler.isSelect()
                || mTextSelectHandler.isEdit()) {
            mTextSelectHandler.setBookmarksBookDigests(null);
            mTextSelectHandler.setSelect(false);
            mTextSelectHandler.closeEdit();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Shows the reader's own menu; returning false keeps the system menu from opening.
        showMenuWindow();
        return false;
    }

    /**
     * 显示菜单
     */
    protected void showMenuWindow() {
        // During speech the menu is the sound settings dialog, created once and reused until
        // exitTTS clears it.
        if (mSpeech != null) {
            if (mSoundSettingPopWin == null) {
                mSoundSettingPopWin = newSoundPopWin();
            }

            mSoundSettingPopWin.show();
        }
        updateStatusBar(true);
    }

    /**
     * 隐藏菜单
     */
    protected void dismissMenuWindow() {
        updateStatusBar(false);
    }

    /**
     * The speech settings dialog needs a numeric book id. It is 0 when there is no task
     * information or when its id does not parse as a long.
     */
    private SoundSettingDialog newSoundPopWin() {
        long bookId = 0;
        if (mBookInfo != null) {
            try {
                bookId = Long.parseLong(mBookInfo.bookId);
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        SoundSettingDialog popWin = new SoundSettingDialog(hostActivity,
                mMSCSettingsListener, bookId);
        return popWin;
    }

    /**
     * Setting changes are pushed to a running speech session, and the dialog's exit action ends
     * speech.
     */
    private SoundSettingDialog.OnMSCSettingsListener mMSCSettingsListener = new SoundSettingDialog.OnMSCSettingsListener() {

        @Override
        public void onParamChanged() {
            if (mSpeech != null) {
                mSpeech.resetParam();
            }
        }

        @Override
        public void onExitSpeech() {
            exitTTS();
        }
    };

    /**
     * Auto-read type 0 is auto-scroll, which only flips a flag. Type 1 is timed page turns, which
     * also starts or stops the timer with the interval taken from the auto_LR_delayed array at the
     * stored position and parsed as a long. Other types do nothing.
     */
    private void updateAutoReadState(boolean start) {
        int autoType = PreferencesUtil.getInstance(hostActivity).getAutoType();
        if (0 == autoType) {
            hostActivity.isAutoStart = start;
            hostActivity.setAnimSettingChange();
        } else if (1 == autoType) {
            hostActivity.isAutoTypeLRStart = start;
            hostActivity.setAnimSettingChange();

            int delayPosition = PreferencesUtil.getInstance(hostActivity).getAutoLRDelayed();
            String[] delayTime = hostActivity.getResources().getStringArray(R.array.auto_LR_delayed);
            Long finalTime = Long.valueOf(delayTime[delayPosition]);

            updateAutoReadLRStatus(start, finalTime);
        }
    }

    /**
     * Keeps the screen on while either auto-read mode runs, so the display does not turn off
     * during hands-free reading.
     */
    protected void setAnimSettingChange() {
        boolean keepScreenOn = isAutoStart || isAutoTypeLRStart;
        readerContentLay.setKeepScreenOn(keepScreenOn);
    }

    @Override
    protected void onResume() {
        if (isNeedStartLongTimeRemindTask()) {
            startLongTimeRemindTask();
        }
        if (mLongTimeRemindDialog != null && isLongTimeRemindDialogShowing) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!BaseReaderActivity.this.isFinishing()) {
                        if (mLongTimeRemindDialog.isShowing()) {
                            WindowManager.LayoutParams layoutParams = mLongTimeRemindDialog
                                    .getWindow().getAttributes();
                            mLongTimeRemindDialog.getWindow().getDecorView()
                                    .setBackgroundDrawable(null);
                            mLongTimeRemindDialog.getWindow().getDecorView()
                                    .setBackgroundDrawable(
                                            getResources().getDrawable(R.drawable.toast_bg));
                            layoutParams.width = ClientInfoUtil.screenWidth;
                            layoutParams.height = ClientInfoUtil.screenHeight;
                            mLongTimeRemindDialog.getWindow().setAttributes(layoutParams);
                        }
                    }
                }
            }, 1000);
        }
        // Applies the reader's own screen timeout again, since onPause restored the system value.
        setScreenOffTime(mPreferencesUtil.getUserScreenTimeOut());//恢复时重新设置一下
        super.onResume();
        UmengUtil.onResume(hostActivity);
    }


    @Override
    protected void onPause() {
        UmengUtil.onPause(hostActivity);
        updateChapter(mLastChapterIndex);
        if (!isLessThanMinTimeOut()) {
            stopLongTimeRemindTask();
        }
        if (-1 != mPreferencesUtil.getScreenTimeOut()) {
            setScreenOffTime(mPreferencesUtil.getScreenTimeOut());
        }
        super.onPause();
    }

    /**
     * True for timeouts up to 10,000 ms and for -1 when the setting cannot be read.
     */
    private boolean isLessThanMinTimeOut() {
        return getScreenTimeOut() <= 10 * 1000;
    }

    /**
     * Writes the global screen-off timeout. Any exception, such as a missing permission to write
     * settings, is caught and printed.
     */
    private void setScreenOffTime(int milliseconds) {
        try {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    milliseconds);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Reads the system screen-off timeout in milliseconds, giving -1 if the setting cannot be
     * read.
     */
    private int getScreenTimeOut() {
        int screenOffTime = 0 - 1;
        try {
            screenOffTime = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
            LogUtil.i("something", "屏保时间： " + screenOffTime);
        } catch (Exception localException) {
        }
        return screenOffTime;
    }

    /**
     * The stored delay is in minutes. "0" disables the reminder, and "45" becomes 45 * 1000 * 60 =
     * 2,700,000 ms. A new task starts only when none exists, so repeated calls keep the first
     * schedule.
     */
    private void startLongTimeRemindTask() {
        String timeStr = PreferencesUtil.getInstance(hostActivity)
                .getLongTimeRemindDelayTime();
        if ("0".equals(timeStr)) {
            return;
        }
        long delayTime = Long.valueOf(timeStr) * 1000 * 60;
        if (longTimeRemindTask == null) {
            LogUtil.i("something", "startLongTimeRemindTask");
            longTimeRemindTask = new RepeatTimerTask(new RepeatTimerTask.IActionCallback() {
                @Override
                public void repeat() {
                    if (isNeedShowLongTimeRemindDialog()) {
                        showLongTimeRemindDialog();
                    }
                }
            });
            longTimeRemindTask.scheduleAtFixedRate(delayTime);
        }
    }

    /**
     * Stops and drops the task, so the next start call schedules a fresh one with the current
     * delay.
     */
    private void stopLongTimeRemindTask() {
        LogUtil.i("something", "stopLongTimeRemindTask");
        if (longTimeRemindTask != null) {
            longTimeRemindTask.stop();
            longTimeRemindTask = null;
        }
    }

    /**
     * The reminder applies only to types "1", "4" and "10", and only while the user preference
     * allows it.
     */
    private boolean isNeedStartLongTimeRemindTask() {
        if (!"1".equals(mBook.type)
                && !"4".equals(mBook.type)
                && !"10".equals(mBook.type)) {
            return false;
        }
        return PreferencesUtil.getInstance(hostActivity)
                .isNeedShowLongTimeRemindView();
    }

    /**
     * Checked each time the reminder fires, so an open dialog or a preference turned off since
     * scheduling suppresses the dialog.
     */
    private boolean isNeedShowLongTimeRemindDialog() {
        if (isLongTimeRemindDialogShowing) {// 弹窗已经显示，不需要再判断
            return false;
        }
        return PreferencesUtil.getInstance(hostActivity)
                .isNeedShowLongTimeRemindView();
    }

    private void showLongTimeRemindDialog() {
        LogUtil.i("something", "showLongTimeRemindDialog~~~~~~~");
        // Any auto-read mode is paused for the dialog and, through tempIsAutoStartFlag, resumed on
        // cancel.
        boolean isAutoRead = (this.isAutoStart || this.isAutoTypeLRStart);
        if (isAutoRead) {
            updateAutoReadState(false);
        }

        View contentView = LayoutInflater.from(hostActivity).inflate(
                R.layout.long_time_remind_lay, null);
        mLongTimeRemindDialog = CommonUtil.customDialog(hostActivity,
                R.style.Theme_HumanisticCareDialog);
        mLongTimeRemindDialog.setContentView(contentView);

        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLongTimeRemindDialog.cancel();
            }
        });

        final CheckBox remindCB = (CheckBox) contentView
                .findViewById(R.id.long_time_remind_cb);
        Button ttsBtn = (Button) contentView.findViewById(R.id.long_time_to_TTS);
        ttsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoTTS();
            }
        });
        Button autoReadBtn = (Button) contentView
                .findViewById(R.id.long_time_to_autoread);
        autoReadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateAutoReadState(true);
                mLongTimeRemindDialog.cancel();
            }
        });

        TextView tvSettings = (TextView) contentView
                .findViewById(R.id.long_time_settings);
        SpannableString ss = new SpannableString(
                getString(R.string.long_time_setting_path));
        int eyeExerciseIndex = getString(R.string.long_time_setting_path)
                .indexOf(getString(R.string.settings_eye_exercise));
        tvSettings.setText(ss);
        tvSettings.setMovementMethod(LinkMovementMethod.getInstance());

        final boolean tempIsAutoStartFlag = isAutoRead;
        // When "don't remind" is checked, the preference is cleared and the delay set to "0". The
        // restart that follows then returns early, which ends the reminders. Otherwise the task is
        // restarted so the next reminder counts from now.
        mLongTimeRemindDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isLongTimeRemindDialogShowing = false;
                        PreferencesUtil.getInstance(hostActivity)
                                .setNeedShowLongTimeRemindView(!remindCB.isChecked());
                        if (remindCB.isChecked()) {
                            PreferencesUtil.getInstance(hostActivity)
                                    .setLongTimeRemindDelayTime("0");
                        }
                        if (tempIsAutoStartFlag) {
                            updateAutoReadState(true);
                        }
                        stopLongTimeRemindTask();
                        startLongTimeRemindTask();
                    }
                });
        // The dialog is marked as open and sized to the full display once its window exists.
        mLongTimeRemindDialog
                .setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        isLongTimeRemindDialogShowing = true;
                        Display display = hostActivity.getWindowManager()
                                .getDefaultDisplay();
                        WindowManager.LayoutParams lp = mLongTimeRemindDialog.getWindow()
                                .getAttributes();

                        lp.width = display.getWidth();
                        lp.height = display.getHeight();
                        mLongTimeRemindDialog.getWindow().setAttributes(lp);
                    }
                });

        // The speech button is shown only for type "1" books when speech is enabled. The auto-read
        // button is hidden when auto-read was already running, since cancel resumes it anyway.
        if (ClientInfoUtil.isTTSOpen) {
            if ("1".equals(mBook.type)) {
                ttsBtn.setVisibility(View.VISIBLE);
            } else {
                ttsBtn.setVisibility(View.GONE);
            }
        }

        if (isAutoRead) {
            autoReadBtn.setVisibility(View.GONE);
        }

        // An open selection or edit is closed so it is not left over the dialog.
        if (mTextSelectHandler.isSelect()) {
            mTextSelectHandler.setSelect(false);
        } else if (mTextSelectHandler.isEdit()) {
            mTextSelectHandler.closeEdit();
        }

        mLongTimeRemindDialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (isAutoStart && !hasFocus) {
            isAutoStart = false;
            setAnimSettingChange();
        }
    }

    @Override
    protected void onRestart() {
        if (-1 == mPreferencesUtil.getScreenTimeOut()) {
            mPreferencesUtil.setScreenTimeOut(getScreenTimeOut());
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        if (isAutoStart) {
            isAutoStart = false;
            setAnimSettingChange();
        }
        if (mRepeatTimerTask != null) {
            mRepeatTimerTask.stop();
        }
        mPreferencesUtil.setScreenTimeOut(-1);
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mSpeech == null && PreferencesUtil.getInstance(hostActivity).hasVolumeBut()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                performGotoPage(getCurPage() - 1);
                CommonAnalysts.sendAnalysts("BookReaderActivity", "volumeTurnPage", "prePage", "");
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                performGotoPage(getCurPage() + 1);
                CommonAnalysts.sendAnalysts("BookReaderActivity", "volumeTurnPage", "nextPage", "");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 进入阅读时的等待界面
     */
    protected void showGetDataDialog(boolean force) {
        if (mWaitingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!isOutSideCatalog || force) {
            mWaitingView.setVisibility(View.VISIBLE);
        } else {
            mWaitingView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏载入对话框
     */
    protected void dismissWaittingDialog() {
        if (mWaitingView.getVisibility() == View.VISIBLE) {
            mWaitingView.setVisibility(View.GONE);
        }
    }

    private AutoTypeLRTouchHandler mAutoTypeLRTouchHandler;

    /**
     * isShown is true only when the view and all its ancestors are visible.
     */
    private boolean isWaitingViewShow() {
        return mWaitingView.isShown();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isFinishing()) {//如果finishing的时候就不处理任何消息
            return false;
        }
        if (isAutoStart) {
            isAutoStart = false;
            setAnimSettingChange();
            return true;
        }

        if (isWaitingViewShow()) {
            int keyCode = event.getKeyCode();
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isWaitingViewShow()) {
            return true;
        }
        if (isAutoStart) {
            return mAutoAnimHandler.handlerAutoAnimTouch(ev);
        }
        if (isAutoTypeLRStart) {
            return mAutoTypeLRTouchHandler.handleTouch(ev);
        }

        if (isTextSelectHandlEenabled()) {
            if (readerContentLay.isShown() && mSpeech == null) {
                // A new touch drops any bookmark or digest link left from the previous selection
                // before selection handling starts.
                if (mTextSelectHandler.getBookmarksBookDigests() != null) {
                    mTextSelectHandler.setBookmarksBookDigests(null);
                }
                if (mTextSelectHandler.handlerTouch(ev)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Pauses timed page turns but leaves isAutoTypeLRStart set, so the screen stays on while the
     * user decides.
     */
    private void showAutoAnimSettingView() {
        hostActivity.isAutoPause = true;
        stopAutoReadLR();
        setAnimSettingChange();
    }


    /**
     * The timer object is created once and reused; each start reschedules it with the given
     * interval, and a stop keeps it for the next start.
     */
    private void updateAutoReadLRStatus(boolean start, long speed) {
        if (start) {
            if (mRepeatTimerTask == null) {
                mRepeatTimerTask = new RepeatTimerTask(new RepeatTimerTask.IActionCallback() {
                    @Override
                    public void repeat() {
                        repeatToNextPage();
                    }
                });
            }
            mRepeatTimerTask.scheduleAtFixedRate(speed);
        } else {
            if (mRepeatTimerTask != null) {
                mRepeatTimerTask.stop();
            }
        }
    }

    private void stopAutoReadLR() {
        if (mRepeatTimerTask != null) {
            mRepeatTimerTask.stop();
        }
    }

    /**
     * Simulates a tap at the right edge (x = screen width, y = 0) to turn one page. The events go
     * to the framework dispatcher directly, so this class's routing does not send them back to the
     * timed page-turn handler.
     */
    private void repeatToNextPage() {
        int width = CommonUtil.getScreenWidth(hostActivity);
        super.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, width, 0, 0));
        super.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, width, 0, 0));
        super.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, width, 0, 0));
    }

    protected AbsTextSelectHandler getTextSelectHandler() {
        return mTextSelectHandler;
    }

    @Override
    public void finish() {
        sendBroadcast(new Intent("ACTION_USER_BOOKMARK_UPDATE"));
        sendBroadcast(new Intent("ACTION_USER_BOOKDEGIST_UPDATE"));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        saveSystemBookmark(false, true);
        destroy();
        exitTTS();
        updateChapter(mLastChapterIndex);
        EventBus.getDefault().unregister(this);
        if (mFormatPlugin != null) {
            mFormatPlugin.recyle();
        }
        if (mInitAsyncTask != null) {
            mInitAsyncTask.closeThread();
        }
        if (mScreenListener != null) {
            unregisterReceiver(mScreenListener);
            mScreenListener = null;
        }
        getWindow().getDecorView().setBackgroundDrawable(null);
        if (mBook != null) {
            BookmarkUtil.uploadUserBookmarkInBackground(hostActivity, mBook.contentID, bookmarks);
        }
        stopLongTimeRemindTask();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mBookInfo != null) {
            ZQContentTaskDatabase.tryOnlyUpdateTaskContentTime(mBookInfo.bookId,
                    System.currentTimeMillis() - mReadStartTime);
        }
    }

    /**
     * True when the book itself is on the shelf. A book of the MANHUA series type that is not on
     * the shelf also counts when its series is.
     */
    private boolean hasShowSystemBookmark() {
        boolean isOnShelf = ShelfManager.getInstance()
                .isAlreadyOnShelf(mBook.contentID, 0);
        if (!isOnShelf) {
            ShelfManager.SERIES_TYPE seriestype = ShelfManager
                    .getSeriesTypeByContentType(mBook.type);
            if (seriestype == ShelfManager.SERIES_TYPE.MANHUA) {
                return ShelfManager.getInstance().isSeriesAlreadyOnShelf(
                        mBook.seriesId, mBook.type);
            }
        }
        return isOnShelf;
    }

    /**
     * Known type codes pass through unchanged; anything else is treated as a CEB type name and
     * converted. Example: "2" gives "2", "漫画" gives "2", and "unknown" gives null.
     */
    private static String ensureValideContentType(String realType,
                                                  String publicationType) {
        if (TextUtils.isEmpty(realType)) {
            return null;
        }

        if ("1".equals(realType)
                || "2".equals(realType)
                || "3".equals(realType)
                || "6".equals(realType)
                || "4".equals(realType)) {
            return realType;
        }
        return convertCebContentType(realType, publicationType);
    }

    /**
     * "书籍" gives "1" and "漫画" gives "2". "杂志" gives "6" for the "流式" layout and "3" for "版式", and
     * null for any other layout. Every other name gives null.
     */
    private static String convertCebContentType(String bookType,
                                                String publicationType) {
        if (TextUtils.isEmpty(bookType)) {
            return null;
        }
        String newContentType = null;
        if ("书籍".equals(bookType)) {
            newContentType = "1";
        } else if ("漫画".equals(bookType)) {
            newContentType = "2";
        } else if ("杂志".equals(bookType)) {
            if ("流式".equals(publicationType)) {
                newContentType = "6";
            } else if ("版式".equals(publicationType)) {
                newContentType = "3";
            }
        }
        return newContentType;
    }

    /**
     * The exception is logged and its message shown; a null message is passed on as is.
     */
    protected void showErrorTip(Exception e) {
        LogUtil.e("showErroTip", e);
        showErrorTip(e.getMessage());
    }

    /**
     * Shows the toast on the UI thread, unless the screen is finishing. Auto-scroll is stopped so
     * the page does not move away from the error.
     */
    protected void showErrorTip(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseReaderActivity.this.isFinishing()) {
                    return;
                }
                ToastUtil.showToastWithStatus(BaseReaderActivity.this, msg, false);
                isAutoStart = false;
                setAnimSettingChange();
            }
        });
    }

    /**
     * Gives null when the file is missing, is not CEB, has no metadata type or throws while being
     * read. Otherwise the type comes from the metadata names, and the plugin is recycled after
     * use.
     */
    private static String getCebContentType(String filePath) {
        String contentType = null;
        if (FileUtil.isFileExists(filePath) && PluginManager
                .isCEBFormatAtFilePath(filePath)) {
            try {
                FormatPlugin formatPlugin = PluginManager.instance().getPlugin(filePath);
                BookMetaInfo bookMetaInfo = formatPlugin.getBookMetaInfo();
                if (bookMetaInfo != null && !TextUtils.isEmpty(bookMetaInfo.type)) {
                    contentType = convertCebContentType(bookMetaInfo.bookType, bookMetaInfo.type);
                }
                formatPlugin.recyle();
            } catch (Exception e) {
            }
        }

        return contentType;
    }

    /**
     * For system-format plugins the id is searched in the TOC list and its position returned.
     * Otherwise the id itself is parsed as the index. A missing id, a parse failure such as "abc",
     * or any other exception gives 0, the first chapter.
     */
    protected int chapterIdToChapterIndex(String chapterId) {
        int chapterIndex = 0;
        try {
            if (mFormatPlugin.isSystemFormat) {
                ArrayList<TOCItem> list = mFormatPlugin.getTocItems();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    TOCItem item = list.get(i);
                    if (item.getId().equals(chapterId)) {
                        chapterIndex = i;
                        break;
                    }
                }
            } else {
                chapterIndex = Integer.valueOf(chapterId);
            }
        } catch (Exception e) {
            LogUtil.e("StreamReaderActivity", "chapterIdToChapterIndex", e);
        }
        return chapterIndex;
    }

    /**
     * Reverse of chapterIdToChapterIndex. Non-system formats use the index as the id, so 7 gives
     * "7". For system formats an index beyond the TOC list, a null entry or an exception gives "".
     */
    protected String chapterIndexToChapterId(int chapterIndex) {
        if (!mFormatPlugin.isSystemFormat) {
            return "" + chapterIndex;
        }

        String chapterId = "";
        try {
            ArrayList<TOCItem> list = mFormatPlugin.getTocItems();
            if (chapterIndex < list.size()) {
                TOCItem chapter = list.get(chapterIndex);
                if (chapter != null) {
                    chapterId = chapter.getId();
                }
            }
        } catch (Exception e) {
            LogUtil.e("StreamReaderActivity", "chapterIndexToChapterId", e);
        }
        return chapterId;
    }

    /**
     * Speech needs a loaded system-format plugin and a live connection.
     */
    private boolean isHasNetWork() {
        return mFormatPlugin != null
                && mFormatPlugin.isSystemFormat && ApnUtil.isConnected(this);
    }

    /**
     * The stored brightness is a percentage, applied as a fraction with a floor of 0.17 so the
     * screen stays readable. Example: 50 gives 0.5, while 10 gives 0.1 and is raised to 0.17.
     */
    private void setScreenBrightess(int brightess) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.screenBrightness = brightess * 1.f / 100;
        if (attrs.screenBrightness < 0.17) {
            attrs.screenBrightness = 0.17f;
        }
        getWindow().setAttributes(attrs);
    }


    private Dialog mNetSettingDialog;

    /**
     * One dialog is created and then reused. stringId sets the message only when the dialog is
     * first built, and later calls reshow it with that first message. Confirm opens the system
     * settings and cancel just closes the dialog.
     */
    private void showNetworkSettingsDialog(int stringId) {
        if (isFinishing()) {
            return;
        }
        if (mNetSettingDialog != null) {
            if (!mNetSettingDialog.isShowing()) {
                mNetSettingDialog.show();
            }
            return;
        }
        CommonUtil.ConfirmListener confirmL = new CommonUtil.ConfirmListener() {
            @Override
            public void onClick(View v) {
                ClientInfoUtil.gotoSettingActivity(BaseReaderActivity.this);
            }
        };

        CommonUtil.CancelListener cancelL = new CommonUtil.CancelListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        };

        mNetSettingDialog = CommonUtil.createSpecialConfirmDialog2(this,
                R.string.conection_unavailable, confirmL, cancelL,
                R.string.btn_text_now_setting, R.string.btn_text_next_setting);
        CommonUtil.updateDialogMsg(mNetSettingDialog, getString(stringId));
        mNetSettingDialog.show();
    }

    /**
     * Speech needs a BookReaderView, since it reads from that view's current page position. Any
     * running session is ended first, so only one MSCSpeechService exists. Without network the
     * settings dialog is shown instead, and the "tts" event is counted either way.
     */
    private void gotoTTS() {
        if (bookReaderView == null) {
            ToastUtil
                    .showToast(BaseReaderActivity.this, R.string.open_tts_failure);
            return;
        }
        if (isHasNetWork()) {
            exitTTS();
            mSpeech = new MSCSpeechService(BaseReaderActivity.this, getMSCListener());
            mSpeech.readContent(bookReaderView.getCurrentPageStartPos(), getPageData());
            OpenBookAnimManagement.getInstance().stopBookAnim();
            sPlayingTTS = true;
            if (mBook != null && !TextUtils.isEmpty(mBook.name)) {
                CommonAnalysts.sendAnalysts("BookReaderActivity",
                        "sound", "bookName", mBook.name);
            }
            CommonAnalysts.sendAnalysts("BookReaderActivity",
                    "sound", "bookChapter", bookReaderView.getChapterName());

            // The start time is reported in seconds; exitTTS later uses it to report the session
            // length.
            startSoundTime = System.currentTimeMillis();
            if (startSoundTime > 0) {
                CommonAnalysts.sendAnalysts("BookReaderActivity",
                        "sound", "soundStarttime", String.valueOf(startSoundTime / 1000));
            }
        } else {
            showNetworkSettingsDialog(R.string.conection_unavailable_tts);
        }

        UmengUtil.onEvent(this, "tts");
    }

    /**
     * 获取需要讲述的文本内容
     */
    protected abstract PageData getPageData();

    protected abstract MSCSpeechService.MSCListener getMSCListener();

    /**
     * EventBus calls this on the main thread. A property-change message is kept and shown once
     * reading has started. A purchase event carries "contentId_chapterId", such as "123_45", which
     * marks TOC entry "45" of book "123" as type 2. A value that does not split into exactly two
     * parts is ignored.
     */
    public void onEventMainThread(UIEvent event) {
        if ("EVT_NOTIFY_PROPERTY_CHANGE".equals(event.getEvent())) {
            Object obj = event.getObject();
            if (obj instanceof String) {
                mPropertyChangeMsg = (String) obj;
            }
            notifyPropertyChange();
        } else if ("EVT_BUY_CHAPTER_SUCCESS"
                .equals(event.getEvent())) {

            if (catalogList == null) {
                return;
            }
            String contentId = (String) event.getObject();
            String[] split = contentId.split("_");
            if (split != null && split.length == 2) {
                for (TOCItem chapter : catalogList) {
                    if (chapter.id.equals(split[1]) && mBook.contentID.equals(split[0])) {
                        chapter.setType(2);
                        catalogAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Pending property-change text, kept until reading starts and then cleared when shown.
     */
    private String mPropertyChangeMsg;

    /**
     * The message is cleared before posting so it shows only once. It appears after a one-second
     * delay, so it is not hidden by the page that just loaded.
     */
    private void notifyPropertyChange() {
        if (isStartRead && !TextUtils.isEmpty(mPropertyChangeMsg)) {
            final String msg = mPropertyChangeMsg;
            mPropertyChangeMsg = null;
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showPropertyChangeToast(msg);
                    }
                }
            }, 1000);
        }
    }

    private long startSoundTime;

    /**
     * Returns true only when a speech session was running. That lets onBackPressed treat ending
     * speech as handling the back press. The elapsed time is reported in whole seconds, or "0" if
     * the clock moved backwards. The settings dialog is dismissed and sPlayingTTS is cleared in
     * every case.
     */
    protected boolean exitTTS() {
        boolean hasExitTTS = false;
        if (mSpeech != null) {
            hasExitTTS = true;
            mSpeech.destroySpeech();
            mSpeech = null;
            ToastUtil.showToast(BaseReaderActivity.this, R.string.exit_tts);
            if (startSoundTime > 0) {
                long now = System.currentTimeMillis();
                now = now - startSoundTime;
                if (now > 0) {
                    CommonAnalysts.sendAnalysts("BookReaderActivity",
                            "sound", "durationTime", String.valueOf(now / 1000));
                } else {
                    CommonAnalysts.sendAnalysts("BookReaderActivity",
                            "sound", "durationTime", "0");
                }
            }
        }

        if (mSoundSettingPopWin != null && mSoundSettingPopWin.isShowing()) {
            mSoundSettingPopWin.dismiss();
            mSoundSettingPopWin = null;
        }

        sPlayingTTS = false;
        return hasExitTTS;
    }

    protected abstract InitRunnable getInitRunnable();

    private void updateChapter(int chapterIndex) {
    }

    /**
     * run loads the content on the worker thread. It gets the saved progress bookmark, or null
     * when the intent asks to continue. Returning false makes the loader finish the screen.
     */
    public abstract class InitRunnable {
        /*
         * 加載內容
         */
        public abstract boolean run(Bookmark bookmark);

        /**
         * run()返回true后在UI线程执行
         */
        public abstract void postExecute();
    }

    /**
     * Splits loading between a background step, onLoadData, and a UI step that receives the result
     * status.
     */
    public interface IFlowExcute {
        public void onLoadData(Runnable runnable);

        public void onPostRunUI(int status);
    }

    /**
     * Drives the load: FlowPresenter builds the work, loadDataWithView runs it on a new thread,
     * and onPostRunUI handles the status on the UI thread.
     */
    private class InitAsyncTask {
        private InitRunnable initRunnable;

        public InitAsyncTask(InitRunnable initRunnable) {
            this.initRunnable = initRunnable;
        }

        protected void startThread() {
            new FlowPresenter().initData(new IFlowExcute() {

                @Override
                public void onPostRunUI(final int status) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A load that finishes after the screen began closing or was destroyed
                            // must not touch its views.
                            if (isFinishing() || mIsDestroyed) {
                                return;
                            }

                            // 2: 加载失败，关闭页面
                            if (status == 2) {
                                OpenBookAnimManagement.getInstance().stopBookAnim();
                                BaseReaderActivity.this.finish();
                            }

                            // 1: 加载成功
                            if (status == 1) {
                                dismissWaittingDialog();
                                if (initRunnable != null) {
                                    initRunnable.postExecute();
                                }
                                mBottomRightView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onLoadData(Runnable runnable) {
                    loadDataWithView(runnable);
                }
            });
        }

        /**
         * The waiting view is shown on the calling thread, the UI thread from onCreate, before the
         * work thread starts.
         */
        private Thread loadDataWithView(final Runnable runnable) {
            showGetDataDialog(false);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    runnable.run();
                }
            };
            thread.start();
            return thread;
        }

        protected void closeThread() {

        }

        class FlowPresenter extends BasePresenter {
            /**
             * Runs init and then the subclass's InitRunnable, and reports 2 when either fails and
             * 1 when both succeed. If the screen is finishing after init, or no InitRunnable
             * exists, no status is posted and the waiting view stays.
             */
            public void initData(final IFlowExcute execute) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        if (!init()) {
                            if (execute != null) {
                                execute.onPostRunUI(2);
                            }
                        } else {
                            if (isFinishing()) {
                                return;
                            }
                            Intent intent = getIntent();
                            boolean isContinution = intent.getBooleanExtra("extra_is_continution", false);
                            boolean returnFlag = false;
                            if (initRunnable != null) {
                                if (isContinution) {
                                    if (execute != null) {
                                        returnFlag = initRunnable.run(null);
                                    }
                                } else {
                                    if (execute != null) {
                                        returnFlag = initRunnable.run(mCurrentSystemBookmark);
                                    }
                                }
                                if (returnFlag == false) {
                                    if (execute != null) {
                                        execute.onPostRunUI(2);
                                    }
                                } else {
                                    if (execute != null) {
                                        execute.onPostRunUI(1);
                                    }
                                }
                            }
                        }
                    }
                };
                if (execute != null) {
                    execute.onLoadData(runnable);
                }
            }
        }


    }

    /**
     * Turning the screen off stops auto-scroll so it does not run unseen.
     */
    private class ScreenListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAutoStart) {
                isAutoStart = false;
                setAnimSettingChange();
            }
        }
    }

    /**
     * 自动阅读，点击事件
     */
    private class AutoAnimHandler {
        boolean isDown = false;
        private PointF mTouchDownPoint = new PointF();
        private boolean isMove = false;

        private boolean handlerAutoAnimTouch(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDown = true;
                    isMove = false;
                    mTouchDownPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    float distance = PointF.length(event.getX() - mTouchDownPoint.x,
                            event.getY() - mTouchDownPoint.y);
                    if (isDown && distance > 50.0f) {
                        isMove = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isMove) {
                        String[] sArray;
                        mAutoDelayedType = mPreferencesUtil.getAutoDelayed();
                        sArray = hostActivity.getResources().getStringArray(R.array.auto_delayed);
                        if (event.getY() < mTouchDownPoint.y) {
                            mAutoDelayedType++;
                            if (mAutoDelayedType > sArray.length - 1) {
                                mAutoDelayedType = sArray.length - 1;
                            } else {
                                mPreferencesUtil.setAutoDelayed(mAutoDelayedType);
                                setAnimSettingChange();
                            }
                            return true;
                        } else if (event.getY() > mTouchDownPoint.y) {
                            mAutoDelayedType--;
                            if (mAutoDelayedType < 0) {
                                mAutoDelayedType = 0;
                            } else {
                                mPreferencesUtil.setAutoDelayed(mAutoDelayedType);
                                setAnimSettingChange();
                            }
                            return true;
                        } else {
                            isMove = false;
                        }
                    }
                    if (isDown) {
                        showAutoAnimSettingView();
                        isDown = false;
                        return true;
                    }
                    break;
            }

            return false;
        }

    }


    /**
     * Callbacks from TouchHandler: one for a long press, and one to receive taps and replayed
     * swipe starts.
     */
    public interface TouchHandlerRunnable {
        void onLongPressRunnable();

        void dispatchTouchEvent(MotionEvent ev);
    }

    /**
     * Holds back each gesture until it is known. Staying within 10 px past the platform long-press
     * timeout fires onLongPress. Moving farther first replays the down at the original point and
     * then stops consuming, so later moves reach handlerTouchEvent. A release before the timeout
     * replays a down and up at the release point as a tap.
     */
    public class TouchHandler {

        private Handler mHandler;
        private PointF mTouchDownPoint = new PointF();
        public PointF mCurrentTouchPoint = new PointF();
        private boolean isPressInvalid = false;
        private boolean mHasConsume = false;
        private boolean mHasLongPress = false;
        private boolean isDown = false;

        private TouchHandlerRunnable mTouchHandlerRunnable;
        private Vibrator mVibrator;

        private LongPressRunnable mLongPressRunnable;

        public TouchHandler(TouchHandlerRunnable r) {
            // The handler is bound to the main looper, so the long-press check runs on the UI
            // thread.
            mHandler = new Handler(Looper.getMainLooper());
            mTouchHandlerRunnable = r;
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }

        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPressInvalid = false;
                    mHasConsume = true;
                    mHasLongPress = false;
                    isDown = true;
                    mTouchDownPoint.set(event.getX(), event.getY());

                    postCheckForLongClick(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mSpeech != null) {//如果正在朗读，拦截滑动事件
                        return false;
                    }
                    if (mHasConsume && isDown) {
                        float lengeth = PointF.length(event.getX() - mTouchDownPoint.x,
                                event.getY() - mTouchDownPoint.y);
                        if (lengeth > 10.0f) {
                            isPressInvalid = true;
                        }
                        if (isPressInvalid && !mHasLongPress) {
                            mHasConsume = false;
                            removeLongPressCallback();

                            MotionEvent e = MotionEvent.obtain(event);
                            e.setAction(MotionEvent.ACTION_DOWN);
                            e.setLocation(mTouchDownPoint.x, mTouchDownPoint.y);
                            mTouchHandlerRunnable.dispatchTouchEvent(e);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mHasConsume && isDown) {
                        isDown = false;
                        if (!mHasLongPress) {
                            removeLongPressCallback();
                            onClickCallBack(event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    removeLongPressCallback();
                    isDown = false;
                    break;
            }

            // false once a swipe has been handed over, so onTouchEvent sends the rest of the
            // gesture to handlerTouchEvent.
            return mHasConsume;
        }

        private void removeLongPressCallback() {
            if (mLongPressRunnable == null) {
                return;
            }

            mHandler.removeCallbacks(mLongPressRunnable);
        }

        private void postDelayed(Runnable r, long delayMillis) {
            mHandler.postDelayed(r, delayMillis);
        }

        /**
         * Any earlier check is cancelled so only the latest down can fire a long press. The delay
         * is the platform long-press timeout minus delayOffset, which is 0 here.
         */
        private void postCheckForLongClick(int delayOffset) {
            removeLongPressCallback();
            mLongPressRunnable = new LongPressRunnable();
            postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout() - delayOffset);
        }

        public class LongPressRunnable implements Runnable {
            @Override
            public void run() {
                // Marks the long press so the following release does not also fire a tap.
                mHasLongPress = true;
                onLongPressCallBack();
            }
        }

        protected void onLongPressCallBack() {
            vibrateStartingLongPress();
            mTouchHandlerRunnable.onLongPressRunnable();
        }

        /**
         * Copies of the release event are sent as down then up at the same point, so
         * handlerTouchEvent sees a complete tap without movement.
         */
        protected void onClickCallBack(MotionEvent event) {
            MotionEvent e = MotionEvent.obtain(event);
            e.setAction(MotionEvent.ACTION_DOWN);
            mTouchHandlerRunnable.dispatchTouchEvent(e);
            e = MotionEvent.obtain(event);
            e.setAction(MotionEvent.ACTION_UP);
            mTouchHandlerRunnable.dispatchTouchEvent(e);
        }

        protected void vibrateStartingLongPress() {
            long vibrator[] = new long[]{0, 25, 100, 50};
        }

    }

    /**
     * Sends events to the Activity implementation of dispatchTouchEvent, so they skip this class's
     * override and cannot loop back into text selection.
     */
    private class TouchEventDispatcher implements AbsTextSelectHandler.ITouchEventDispatcher {
        @Override
        public void dispatchTouchEvent(MotionEvent ev) {
            BaseReaderActivity.super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Created with the activity on the main thread; onResume uses it to delay resizing the
     * reminder dialog.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 阅读器翻页监听器
     */
    protected AbsBaseReadView.PageChangedListener mPageChangedListener = new AbsBaseReadView.PageChangedListener() {
        @Override
        public void onPageChanged(int currentPage) {
            saveSystemBookmark(false, true);
        }
    };

    /**
     * Long-reading reminder task; it is non-null only while reminders are scheduled.
     */
    private RepeatTimerTask longTimeRemindTask;
    /**
     * Last valid progress bookmark. It is used when the subclass cannot build a fresh one and is
     * saved for restore in onSaveInstanceState.
     */
    private Bookmark mCurrentSystemBookmark;
    /**
     * DRM key cached after the first ticket fetch; it is replaced when a decryption failure forces
     * a new fetch.
     */
    private String keyValue;

    /**
     * Nothing is saved before the plugin exists. A MANHUA-type book without metadata and without a
     * series id is skipped. inShelf is forced true when the book or its series is already on the
     * shelf. A fresh bookmark is used only when it has both chapter and content ids; otherwise the
     * last valid one is saved again.
     */
    private void saveSystemBookmark(boolean inShelf, boolean fromMenuOrPageChange) {
        if (mFormatPlugin == null) {
            return;
        }
        ShelfManager.SERIES_TYPE seriesType = ShelfManager
                .getSeriesTypeByContentType(mBook.type);
        if (seriesType == ShelfManager.SERIES_TYPE.MANHUA
                && !mFormatPlugin.isMetaInfoAcquired()
                && TextUtils.isEmpty(mBook.seriesId)) {
            return;
        }

        inShelf = hasShowSystemBookmark() ? true : inShelf;
        Bookmark bookmark = newSystemBookmark();
        if (bookmark != null
                && !TextUtils.isEmpty(bookmark.chapterID)
                && !TextUtils.isEmpty(bookmark.contentID)) {
            this.mCurrentSystemBookmark = bookmark;
        } else {
            bookmark = mCurrentSystemBookmark;
        }

        if (bookmark == null) {
            Log.d(TAG, "Can not create a valid bookmark!");
            return;
        }

        GetSystemBookmarkNew.ContentInfo newContentInfo = bookmark.toNewContentInfo();

        // 有阅读进度百分比时优先使用，否则使用章节序号
        if (!TextUtils.isEmpty(bookmark.readRatio)) {
            newContentInfo.currentChapter = bookmark.readRatio;
        } else {
            int chapterNo = chapterIdToChapterIndex(newContentInfo.chapterID) + 1;
            if (chapterNo > 0) {
                newContentInfo.currentChapter = String.valueOf(chapterNo);
            }
        }

        boolean exsitsInDb = ShelfManager.getInstance()
                .isAlreadyInRecords(bookmark.contentID, 0);
        // A new record needs a book name, so a book whose metadata has not arrived is not added;
        // existing records are updated in place.
        if (!exsitsInDb) {
            if (TextUtils.isEmpty(mBook.name)) {
                return;
            }
            ShelfManager
                    .getInstance()
                    .addToRecords(newContentInfo, inShelf, false, true);
        } else {
            ShelfManager.getInstance().updateShelfItem(
                    bookmark.contentID,
                    bookmark.chapterID,
                    bookmark.position,
                    newContentInfo.currentChapter,
                    inShelf, false,
                    fromMenuOrPageChange, 0);
        }
    }
}
