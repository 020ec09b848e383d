package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;

/**
 * 阅读页脚的时钟：附加文字（如页码）后跟当前时间，每分钟刷新
 */
public class CustomDigitalClock extends TextView {
	private String mExtraText = "";
	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			updateTime();
			long now = System.currentTimeMillis();
			postDelayed(this, 60000 - now % 60000);
		}
	};

	public CustomDigitalClock(Context context) {
		super(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExtraText(String extraText) {
		mExtraText = extraText == null ? "" : extraText;
		updateTime();
	}

	private void updateTime() {
		setText(mExtraText + DateFormat.format("HH:mm", new Date()));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mTicker);
		super.onDetachedFromWindow();
	}
}
