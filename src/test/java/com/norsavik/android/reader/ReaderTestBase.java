package com.norsavik.android.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.model.http.ZQSWApis;
import com.norsavik.android.reader.readerview.bookreader.BookReaderView;
import com.norsavik.android.reader.ui.BookReaderActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API server's stand-in before the app, signs in as a guest (as the splash screen does)
 * and drives the reader: taps, frames and waits for the answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ReaderTestBase {

    protected static ApiStubServer server;
    /** The reader view whose page turns are drawn while waiting. */
    protected BookReaderView readerView;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiStubServer.start(0, new File("stubs/server/data"));
        System.setProperty("norsavik.api.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        // each sign-in hands out a new token
        String previous = UserManager.getInstance().getUserToken();
        UserManager.getInstance().guestLogin();
        waitFor(() -> UserManager.getInstance().getLoginState() == 3
                && !UserManager.getInstance().getUserToken().equals(previous));
    }

    /** Runs the main looper, draws a frame and gives the network threads time, until cond holds. */
    protected void waitFor(BooleanSupplier cond) throws Exception {
        waitFor(cond, 100);
    }

    /** As waitFor, letting frameMillis of the app's time pass each frame (200 frames at most). */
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
        waitFor(() -> true);
    }

    /** The first shown view under root whose text is text. */
    protected static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The app's own API client, to see what reached the server. */
    protected static ZQSWApis api() {
        return RetrofitHelper.getInstance().getZqswApis();
    }

    protected static String chapterOf(BookReaderView view) {
        return view.getCurrentPageData() == null ? null : view.getCurrentPageData().getChapterName();
    }
}
