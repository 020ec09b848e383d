package com.quavivex.android.sfreader.widgets.text;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageAnimControllerTest {

    /** Ten pages of 400 x 600; records the pages drawn and the start and stop calls. */
    static class Carver implements PageAnimController.PageCarver {
        int current = 3;
        int requested = 3;
        List<Integer> drawn = new ArrayList<>();
        List<String> events = new ArrayList<>();

        public void drawPage(Canvas canvas, int index) { drawn.add(index); }
        public Integer requestPrePage() { return current > 0 ? (requested = current - 1) : null; }
        public Integer requestNextPage() { return current < 9 ? (requested = current + 1) : null; }
        public void requestInvalidate() { }
        public int getCurrentPageIndex() { return current; }
        public int getContentWidth() { return 400; }
        public int getContentHeight() { return 600; }
        public int getScreenWidth() { return 400; }
        public int getScreenHeight() { return 600; }
        public int getPageBackgroundColor() { return 0xffffffff; }
        public void onStartAnim(boolean isFailure) { events.add("start " + requested); }
        public void onStopAnim(boolean isFailure) {
            events.add(isFailure ? "back" : "stop " + requested);
            if (!isFailure) current = requested;
        }
    }

    private final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));

    private static void touch(PageAnimController c, Carver carver, int action, float x) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 300, 0);
        c.dispatchTouchEvent(e, carver);
        e.recycle();
    }

    @Test
    public void turnDrawsBothPagesAndEndsOnTheTarget() {
        for (int type : new int[]{PageAnimController.TYPE_CURL, PageAnimController.TYPE_SLIDE}) {
            PageAnimController c = PageAnimController.create(RuntimeEnvironment.getApplication(), type);
            Carver carver = new Carver();
            carver.requested = 4;
            c.startAnim(3, 4, true, carver);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            assertTrue(c.dispatchDrawPage(canvas, carver));
            assertTrue(carver.drawn.containsAll(Arrays.asList(3, 4)));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            assertFalse(c.dispatchDrawPage(canvas, carver));
            assertEquals(Arrays.asList("start 4", "stop 4"), carver.events);
            assertEquals(4, carver.current);
        }
    }

    @Test
    public void gesturesTurnForwardBackOrNotAtAll() {
        PageAnimController c = PageAnimController.create(RuntimeEnvironment.getApplication(), PageAnimController.TYPE_SLIDE);
        Carver carver = new Carver();
        // a short drag to the left is released and the page stays
        touch(c, carver, MotionEvent.ACTION_DOWN, 300);
        touch(c, carver, MotionEvent.ACTION_MOVE, 260);
        touch(c, carver, MotionEvent.ACTION_UP, 260);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        c.dispatchDrawPage(canvas, carver);
        assertEquals(3, carver.current);
        // a long drag to the right turns back
        touch(c, carver, MotionEvent.ACTION_DOWN, 50);
        touch(c, carver, MotionEvent.ACTION_MOVE, 250);
        touch(c, carver, MotionEvent.ACTION_UP, 250);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        c.dispatchDrawPage(canvas, carver);
        assertEquals(2, carver.current);
        // a tap on the right half turns forward at once without animation
        PageAnimController none = PageAnimController.create(RuntimeEnvironment.getApplication(), PageAnimController.TYPE_NONE);
        touch(none, carver, MotionEvent.ACTION_DOWN, 350);
        touch(none, carver, MotionEvent.ACTION_UP, 350);
        assertEquals(3, carver.current);
        assertEquals(Arrays.asList("start 4", "back", "start 2", "stop 2", "start 3", "stop 3"), carver.events);
    }

    @Test
    public void autoReadingUncoversPagesUntilTheLast() {
        AutoAnimController c = (AutoAnimController) PageAnimController.create(RuntimeEnvironment.getApplication(), PageAnimController.TYPE_AUTO);
        Carver carver = new Carver();
        carver.current = 7;
        c.startAnim(7, carver.requestNextPage(), true, carver);
        c.updateState(true, carver);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        assertTrue(c.dispatchDrawPage(canvas, carver));
        assertEquals(7, carver.current);
        c.updateState(false, carver);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        assertTrue(c.dispatchDrawPage(canvas, carver));
        assertEquals(8, carver.current);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        assertFalse(c.dispatchDrawPage(canvas, carver));
        assertEquals(9, carver.current);
        assertTrue(c.isAnimStop());
    }
}
