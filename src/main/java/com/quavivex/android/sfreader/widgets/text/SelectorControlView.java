package com.quavivex.android.sfreader.widgets.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norsavik.android.reader.readerview.bean.BookDigests;

/**
 * 选择文字时的放大镜：拖动选择器时在手指上方显示放大的图片，松手或结束选择时移除。
 * 编辑视图的打开与关闭不做处理。
 */
public class SelectorControlView implements AbsTextSelectHandler.ISelectorListener {

	private ViewGroup mReadView;
	private Activity mActivity;
	private ImageView mMagnifier;

	public SelectorControlView(View rootView, Activity activity) {
		this.mReadView = (ViewGroup) rootView;
		this.mActivity = activity;
	}

	private void showMagnifier(float x, float y, Bitmap b) {
		if (b == null) {
			return;
		}
		if (mMagnifier == null) {
			mMagnifier = new ImageView(mActivity);
			mReadView.addView(mMagnifier, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mMagnifier.setImageBitmap(b);
		mMagnifier.setX(x - b.getWidth() / 2f);
		mMagnifier.setY(Math.max(0, y - b.getHeight() * 1.5f));
	}

	private void hideMagnifier() {
		if (mMagnifier != null) {
			mReadView.removeView(mMagnifier);
			mMagnifier = null;
		}
	}

	@Override
	public void onChange(float x, float y, Bitmap b, AbsTextSelectHandler handler) {
		showMagnifier(x, y, b);
	}

	@Override
	public void onInit(float x, float y, Bitmap b, AbsTextSelectHandler handler) {
		showMagnifier(x, y, b);
	}

	@Override
	public void onPause(float x, float y, AbsTextSelectHandler handler) {
		hideMagnifier();
	}

	@Override
	public void onStop(AbsTextSelectHandler handler) {
		hideMagnifier();
	}

	@Override
	public void onOpenEditView(float x, float y, BookDigests currentbookdigests, AbsTextSelectHandler handler) {
	}

	@Override
	public void onCloseEditView(AbsTextSelectHandler handler) {
	}
}
