/*
 * Implements the comment-tip listener that text selection calls into, keeping the read view and
 * activity it is built with; the tip always reports closed, and open and close requests do
 * nothing.
 */
package com.quavivex.android.sfreader.widgets.text;

import android.app.Activity;
import android.view.View;

public class CommentTipControlView implements AbsTextSelectHandler.ICommentTipListener {

	private View mReadView;
	private Activity mActivity;
	
	public CommentTipControlView(View rootView, Activity activity) {
		this.mReadView = rootView;
		this.mActivity = activity;
	}
	
	@Override
	public boolean isOpened() {
		return false;
	}

	@Override
	public void onOpenTipView(float x, float y, String selectText, AbsTextSelectHandler selectHandler) {

	}

	@Override
	public void onCloseTipView(AbsTextSelectHandler selectHandler) {
		
	}

}
