package com.quavivex.android.sfreader.widgets.text;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Turns the pages of a {@link PageCarver}: it follows the touches, draws the pages while they
 * turn and tells the carver when a turn starts and ends.
 */
public abstract class PageAnimController {

	/**
	 * The view whose pages are turned.
	 */
	public interface PageCarver {
		/** Draws the page with this index onto the canvas. */
		void drawPage(Canvas canvas, int index);

		/** The page before the current one, now the requested page; null when there is none. */
		Integer requestPrePage();

		/** The page after the current one, now the requested page; null when there is none. */
		Integer requestNextPage();

		void requestInvalidate();

		int getCurrentPageIndex();

		int getContentWidth();

		int getContentHeight();

		int getScreenWidth();

		int getScreenHeight();

		int getPageBackgroundColor();

		/** A turn to the requested page starts. */
		void onStartAnim(boolean isFailure);

		/** The turn ended: on the requested page, or, when it failed, back on the current one. */
		void onStopAnim(boolean isFailure);
	}

	public static final int TYPE_CURL = 0;
	public static final int TYPE_SLIDE = 1;
	public static final int TYPE_AUTO = 2;
	public static final int TYPE_NONE = 3;

	public static PageAnimController create(Context context, int type) {
		switch (type) {
		case TYPE_CURL:
			return new CurlAnimController(context);
		case TYPE_AUTO:
			return new AutoAnimController(context);
		case TYPE_NONE:
			return new NoneAnimController(context);
		default:
			return new SlideAnimController(context);
		}
	}

	/** Turns from page fromIndex to toIndex, forward when next is true. */
	public abstract void startAnim(int fromIndex, int toIndex, boolean next, PageCarver carver);

	/** Ends a running turn at once. */
	public abstract void stopAnim(PageCarver carver);

	/** Draws the current frame of a turn; false when no turn runs and the carver draws its page. */
	public abstract boolean dispatchDrawPage(Canvas canvas, PageCarver carver);

	public abstract boolean dispatchTouchEvent(MotionEvent event, PageCarver carver);
}
