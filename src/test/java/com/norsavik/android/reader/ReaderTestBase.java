package com.norsavik.android.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.reader.readerview.bookreader.BookReaderView;
import com.norsavik.android.reader.ui.BookReaderActivity;
import com.norsavik.android.sfreader.ShellTestBase;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shell's test base (the API server's stand-in, a new process each test) with a guest signed
 * in, as the splash screen does, and the reader driven: taps, frames and waits for the answers.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ReaderTestBase extends ShellTestBase {

    /** The reader view whose page turns are drawn while waiting. */
    protected BookReaderView readerView;

    @Before
    public void signIn() throws Exception {
        signInAsGuest();
    }

    @Override
    protected void waitFor(BooleanSupplier cond) throws Exception {
        waitFor(cond, 100);
    }

    /** Runs the main looper, draws a frame and gives the network threads time, until cond holds. */
    protected void waitFor(BooleanSupplier cond, int frameMillis) throws Exception {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frameMillis));
            if (readerView != null) {
                // a frame: page turns, the drawer and the menu's slides move on as they draw
                draw(readerView.getRootView());
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                if (popup != null && popup.isShowing()) {
                    draw(popup.getContentView().getRootView());
                }
            }
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    private static void draw(View view) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    protected ActivityController<BookReaderActivity> openReader(Intent intent) throws Exception {
        ActivityController<BookReaderActivity> controller = Robolectric.buildActivity(BookReaderActivity.class, intent).setup();
        readerView = controller.get().getBookReaderView();
        waitFor(() -> readerView.getCurrentPageData() != null);
        return controller;
    }

    /** The book's detail page, once it shows the book. */
    protected ActivityController<BookDetailActivity> openDetail(long bookId) throws Exception {
        ActivityController<BookDetailActivity> detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("content_id", String.valueOf(bookId))).setup();
        TextView title = detail.get().findViewById(R.id.tv_title);
        waitFor(() -> title.getText().length() > 0);
        return detail;
    }

    /** "Read" on the detail page: the reader's intent. */
    protected Intent readFrom(ActivityController<BookDetailActivity> detail) throws Exception {
        waitFor(() -> {
            detail.get().findViewById(R.id.tv_open_reader).performClick();
            return shadowOf(detail.get()).peekNextStartedActivity() != null;
        });
        return shadowOf(detail.get()).getNextStartedActivity();
    }

    protected void close(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
        readerView = null;
    }

    protected static void touch(View view, int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void tap(View view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, downTime);
        touch(view, MotionEvent.ACTION_UP, x, y, downTime);
    }

    /** A tap on the right edge turns forward, on the left edge back. */
    protected void turnPage(boolean forward) {
        tap(readerView, forward ? readerView.getWidth() - 10 : 10, readerView.getHeight() / 2f);
    }

    /** Taps the middle of the page, which opens the reader's menu, and clicks one of its items. */
    protected void menu(int id) throws Exception {
        tap(readerView, readerView.getWidth() / 2f, readerView.getHeight() / 2f);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(menu::isShowing);
        menu.getContentView().findViewById(id).performClick();
    }

    /** The app's own API client, to see what reached the server. */
    protected static ZQSWApis api() {
        return RetrofitHelper.getInstance().getZqswApis();
    }

    protected static String chapterOf(BookReaderView view) {
        return view.getCurrentPageData() == null ? null : view.getCurrentPageData().getChapterName();
    }
}
