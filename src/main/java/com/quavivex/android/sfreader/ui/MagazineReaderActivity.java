/*
 * Shows magazine pages through a MagazineReadView and adds a sliding drawer holding the current
 * page's text. Each page change closes the drawer and refills it, hiding it when the page has no
 * text. The Back key closes an open drawer before normal handling, and a downward drag at the top
 * of the text also closes it. Hooks from the base reader (previous/next set flags, page numbers,
 * touches, chapter data, bitmap capture) are forwarded to the view.
 */
package com.quavivex.android.sfreader.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.soundreader.MSCSpeechService;
import com.quavivex.android.sfreader.magazine2.MagazineReadView;
import com.quavivex.android.sfreader.magazine2.SmilPageData;
import com.quavivex.android.sfreader.util.PreferencesUtil;
import com.quavivex.android.sfreader.widgets.AbsBaseReadView;
import com.quavivex.bookformats.ceb.streammagazine.PageData;

public class MagazineReaderActivity extends SmilReaderActivity{

	private MagazineReadView magazineReadView;
	private TextView mContentTextView;
	private SlidingDrawer mTextSlidingDrawer;
	
	/**
	 * The listener forwards chapter turns to the base class and, on every page change, resyncs the
	 * text drawer with the new page's text.
	 */
	@Override
	protected View newReaderContentView() {
		magazineReadView = new MagazineReadView(this);
		magazineReadView.setTurnChapterListener(new AbsBaseReadView.TurnChapterListener() {
			@Override
			public void preChapter() {
				gotoPreChapter();
			}
			@Override
			public void nextChapter() {
				gotoNextChapter();
			}
			@Override
			public void onCurrentPageChange(int current, int total) {
				// Closing first means a drawer left open on the previous page never shows stale
				// text.
				closeTextSlidingDrawer();
				String pageText = magazineReadView.getContentText();
				// Pages with no text hide the drawer entirely; otherwise the scroll view is reset
				// to the top so the new text starts at its first line.
				if(TextUtils.isEmpty(pageText)){
					mTextSlidingDrawer.setVisibility(View.GONE);
				}else{
					mTextSlidingDrawer.setVisibility(View.VISIBLE);
					View scrollView = mTextSlidingDrawer.getContent().findViewById(R.id.reader_text_content_sd_content_scroll);
					scrollView.scrollTo(0, 0);
				}
				mContentTextView.setText(pageText);
			}
		});
		magazineReadView.setPrevNextSetCallBack(newPrevNextSetCallBack());
		return magazineReadView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate; the page-change listener reads mTextSlidingDrawer and
		// mContentTextView, which are null until this call.
		initTextSlidingDrawer();
	}
	
	/**
	 * Both flags go straight to the view, which holds the previous/next set controls.
	 */
	@Override
    protected void sethasPrevSet(boolean hasPrevSet, boolean isPrevNextSet) {
		magazineReadView.sethasPrevSet(hasPrevSet,isPrevNextSet);
	}
    
    @Override
    protected void sethasNextSet(boolean hasNextSet, boolean isPrevNextSet) {
    	magazineReadView.sethasNextSet(hasNextSet,isPrevNextSet);
    }
	
	private void initTextSlidingDrawer(){
		getLayoutInflater().inflate(R.layout.reader_text_content_lay, getReaderContentLay());
		mTextSlidingDrawer = (SlidingDrawer) findViewById(R.id.reader_text_content_sd);
		mContentTextView = (TextView) mTextSlidingDrawer.findViewById(R.id.reader_text_content_sd_content_tv);
		// Text size follows the reader's saved preference.
		mContentTextView.setTextSize(PreferencesUtil.getInstance(this).getReadTextSize());
		mTextSlidingDrawer.findViewById(R.id.reader_text_content_sd_tag_down).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mTextSlidingDrawer.isOpened()){
					mTextSlidingDrawer.animateClose();
				}
			}
		});
		// The open and close listeners swap the handle image and the down-tag image so that only
		// one of them shows, and the drawer is clickable only while open.
		mTextSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				((ImageView)(mTextSlidingDrawer.getHandle())).setImageResource(R.drawable.reader_text_sliding_drawer_trans);
				((ImageView)(mTextSlidingDrawer.findViewById(R.id.reader_text_content_sd_tag_down))).setImageResource(R.drawable.reader_text_sliding_drawer_tag_down);
				mTextSlidingDrawer.setClickable(true);
			}
		});
		mTextSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				((ImageView)(mTextSlidingDrawer.getHandle())).setImageResource(R.drawable.reader_text_sliding_drawer_tag);
				((ImageView)(mTextSlidingDrawer.findViewById(R.id.reader_text_content_sd_tag_down))).setImageResource(R.drawable.reader_text_sliding_drawer_trans);
				mTextSlidingDrawer.setClickable(false);
			}
		});
		final ScrollView scrollView = (ScrollView) findViewById(R.id.reader_text_content_sd_content_scroll);
		// Lets a downward drag at the top of the text close the drawer. It still returns false so
		// the ScrollView keeps handling the touch.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			float mLastY=0;
			float mVariation=0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastY=event.getY();
					mVariation=0;
					break;
				case MotionEvent.ACTION_MOVE:
					// Only the last move's delta is kept. For example, moves from y=100 to 130 and
					// then to 125 leave -5, so the release does not close the drawer.
					mVariation=event.getY()-mLastY;
					mLastY=event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// 已滚到顶部时向下拖动则收起抽屉
					if(mVariation>0 && scrollView.getScrollY()==0){
						if(mTextSlidingDrawer.isOpened()){
							mTextSlidingDrawer.animateClose();
						}
					}
				default:
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Returns whether a close was started, which lets onKeyDown consume Back only when the drawer
	 * was open.
	 */
	public boolean closeTextSlidingDrawer(){
		if(mTextSlidingDrawer.isOpened()){
			mTextSlidingDrawer.animateClose();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(closeTextSlidingDrawer()){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void setPageNums(int all) {
		// The null guards here and in touchEvent and destroy cover calls made before
		// newReaderContentView has created the view.
		if(magazineReadView != null){
			magazineReadView.setShowPageNums(all);
		}
	}
	
	@Override
	protected boolean touchEvent(MotionEvent touchEvent) {
		if(magazineReadView != null){
			return magazineReadView.touchEvent(touchEvent);
		}
		return false;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		if(magazineReadView != null){
			magazineReadView.releaseRes();
		}
	}
	
	/**
	 * The flag is true when moving to an earlier chapter, and the number is one-based. For
	 * example, curChapter 3 and chapIndex 2 give true and 3.
	 */
	@Override
	protected void setChapterData(SmilPageData smilPageData, int chapIndex) {
		magazineReadView.setPageData(smilPageData, curChapter > chapIndex, (chapIndex + 1));
	}

	@Override
	protected MSCSpeechService.MSCListener getMSCListener() {
		return null;
	}

	@Override
	protected PageData getPageData() {
		return null;
	}
	
	@Override
	protected Bitmap getCurrentPageBitmap() {
		return magazineReadView.getCurrentPageBitmap();
	}
	
	@Override
	protected void onFillFootView(ViewGroup foot) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View pageNumsL = layoutInflater.inflate(R.layout.reader_pagenums_with_clock_lay, null);
		pageNumsL.findViewById(R.id.pagenum_cdc).setBackgroundResource(R.drawable.reader_pagenums_bg_up);
		foot.addView(pageNumsL);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		foot.setLayoutParams(layoutParams);
		foot.requestLayout();
	}

	@Override
	protected boolean allowPull() {
		return false;
	}
}
