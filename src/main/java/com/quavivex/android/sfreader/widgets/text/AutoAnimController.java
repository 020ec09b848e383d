package com.quavivex.android.sfreader.widgets.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norsavik.android.reader.R;
import com.quavivex.android.sfreader.util.PreferencesUtil;

/**
 * Automatic reading: the next page is uncovered from the top down, and when it is whole the one
 * after it follows, until there is none. The seconds a page takes are the auto_delayed entry
 * chosen in the settings.
 */
public class AutoAnimController extends PageAnimController {
	private final Context mContext;
	private final Paint mLinePaint = new Paint();
	private int mFrom;
	private int mTo;
	private boolean mRunning;
	private boolean mPaused;
	/** Share of the page uncovered, 0 to 1, when the page started or was paused. */
	private float mProgress;
	private long mStartTime;
	private long mPageDuration;

	public AutoAnimController(Context context) {
		mContext = context;
		mLinePaint.setColor(0xff808080);
		mLinePaint.setStrokeWidth(2);
	}

	public boolean isAnimStop() {
		return !mRunning;
	}

	private long readPageDuration() {
		String[] delays = mContext.getResources().getStringArray(R.array.auto_delayed);
		int index = Math.max(0, Math.min(delays.length - 1, PreferencesUtil.getInstance(mContext).getAutoDelayed()));
		return Long.parseLong(delays[index]) * 1000;
	}

	@Override
	public void startAnim(int fromIndex, int toIndex, boolean next, PageCarver carver) {
		mFrom = fromIndex;
		mTo = toIndex;
		mRunning = true;
		mPaused = false;
		mProgress = 0;
		mPageDuration = readPageDuration();
		mStartTime = SystemClock.uptimeMillis();
		carver.onStartAnim(false);
		carver.requestInvalidate();
	}

	/** Pauses or resumes, and takes up a changed speed. */
	public void updateState(boolean pause, PageCarver carver) {
		if (!mRunning) {
			return;
		}
		mProgress = currentProgress();
		mPaused = pause;
		mPageDuration = readPageDuration();
		mStartTime = SystemClock.uptimeMillis();
		carver.requestInvalidate();
	}

	private float currentProgress() {
		if (mPaused) {
			return mProgress;
		}
		return Math.min(1f, mProgress + (SystemClock.uptimeMillis() - mStartTime) / (float) mPageDuration);
	}

	@Override
	public void stopAnim(PageCarver carver) {
		if (mRunning) {
			mRunning = false;
			carver.onStopAnim(true);
			carver.requestInvalidate();
		}
	}

	@Override
	public boolean dispatchDrawPage(Canvas canvas, PageCarver carver) {
		if (!mRunning) {
			return false;
		}
		float progress = currentProgress();
		if (progress >= 1f) {
			carver.onStopAnim(false);
			Integer next = carver.requestNextPage();
			if (next == null) {
				mRunning = false;
				return false;
			}
			startAnim(carver.getCurrentPageIndex(), next, true, carver);
			progress = 0;
		}
		int width = carver.getScreenWidth();
		int height = carver.getScreenHeight();
		float y = height * progress;
		canvas.save();
		canvas.drawColor(carver.getPageBackgroundColor());
		carver.drawPage(canvas, mFrom);
		canvas.restore();
		canvas.save();
		canvas.clipRect(0, 0, width, y);
		canvas.drawColor(carver.getPageBackgroundColor());
		carver.drawPage(canvas, mTo);
		canvas.restore();
		canvas.drawLine(0, y, width, y, mLinePaint);
		if (!mPaused) {
			carver.requestInvalidate();
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event, PageCarver carver) {
		return true;
	}
}
