/*
 * Reads image-based chapters in a MagazineReadView. Chapter turns from the view go to the
 * inherited gotoPreChapter and gotoNextChapter, and touches, page counts and prev/next set flags
 * are forwarded to the view. Chapter data supplied by the parent reader is pushed into the view
 * through setChapterData, and current-page bitmaps are read from it. The speech listener and page
 * data are both null.
 */
package com.quavivex.android.sfreader.ui;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.norsavik.android.reader.soundreader.MSCSpeechService;
import com.quavivex.android.sfreader.magazine2.MagazineReadView;
import com.quavivex.android.sfreader.magazine2.SmilPageData;
import com.quavivex.android.sfreader.widgets.AbsBaseReadView;
import com.quavivex.bookformats.ceb.streammagazine.PageData;

public class CartoonReaderActivity extends SmilReaderActivity {

	private MagazineReadView magazineReadView;
	
	@Override
	protected View newReaderContentView() {
		magazineReadView = new MagazineReadView(this);
		magazineReadView.setTurnChapterListener(new AbsBaseReadView.TurnChapterListener() {
			
			@Override
			public void preChapter() {
				gotoPreChapter();
			}
			
			@Override
			public void onCurrentPageChange(int pageIndex, int pageNums) {
				
			}
			
			@Override
			public void nextChapter() {
				gotoNextChapter();
			}
		});
		magazineReadView.setPrevNextSetCallBack(newPrevNextSetCallBack());
		return magazineReadView;
	}
	
	@Override
	protected MSCSpeechService.MSCListener getMSCListener() {
		//漫画不支持朗读功能
		return null;
	}
	
	@Override
	protected void sethasPrevSet(boolean hasPrevSet, boolean isAnim) {
		magazineReadView.sethasPrevSet(hasPrevSet, isAnim);
	}

	@Override
	protected void sethasNextSet(boolean hasNextSet, boolean isAnim) {
		magazineReadView.sethasNextSet(hasNextSet, isAnim);
	}

	@Override
	protected void setPageNums(int maxPageNums) {
		if(magazineReadView != null){
			magazineReadView.setShowPageNums(maxPageNums);
		}
	}
	
	@Override
	protected boolean touchEvent(MotionEvent ev) {
		if(magazineReadView != null){
			return magazineReadView.touchEvent(ev);
		}
		return false;
	}
	
	@Override
	public void destroy() {
		// Releases the view only after the parent's teardown has run.
		super.destroy();
		if(magazineReadView != null){
			magazineReadView.releaseRes();
		}
	}

	@Override
	protected void setChapterData(SmilPageData smilPageData, int newChapter) throws Exception {
		// The second argument is true when moving back. From chapter 4 to 3 it is true, and the
		// third argument is 4, the new zero-based index plus one.
		magazineReadView.setPageData(smilPageData, curChapter > newChapter, newChapter+1);
	}

	@Override
	protected Bitmap getCurrentPageBitmap() {
		return magazineReadView.getCurrentPageBitmap();
	}

	@Override
	protected PageData getPageData() {
		//漫画不支持朗读功能
		return null;
	}

	@Override
	protected boolean allowPull() {
		return false;
	}
	
}
