/*
 * Reader view that shows one magazine page as a single scaled image. setPageData swaps in a new
 * SmilPageData on the UI thread, releases the previous page's resources and keeps the first
 * SmilSeqData. drawPageContent then draws that sequence's first image. If an online image is not
 * yet decoded, the view waits briefly for its file, decodes it and caches it on the element.
 * drawContent fits the bitmap to the page and reports a cover, back-cover or "n/m" label through
 * the callback. release frees both the sequence and the page.
 */
package com.quavivex.android.sfreader.magazine2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.norsavik.android.reader.R;
import com.quavivex.android.sfreader.util.Constants;
import com.quavivex.android.sfreader.util.FileUtil;
import com.quavivex.android.sfreader.widgets.AbsBaseReadView;
import com.quavivex.android.sfreader.widgets.BaseReadView;
import com.quavivex.android.sfreader.widgets.IReaderPrevNextSetCallBack;

import java.util.ArrayList;

public class MagazineReadView extends BaseReadView {

	private SmilSeqData smilSeqData;
	private SmilPageData smilPageData;
	/**
	 * Toggled by sethasPrevSet and sethasNextSet; the base view reloads only when a flag actually
	 * changes.
	 */
	private boolean hasPrevSet = false;
	private boolean hasNextSet = false;
	private IReaderPrevNextSetCallBack mPrevNextSetCallBack;
	/**
	 * showPageNums is the total page count and showCurPage is the 1-based page currently shown;
	 * drawContent uses both to build the page label.
	 */
	private int showPageNums;
	private int showCurPage;

	public MagazineReadView(Context context) {
		super(context);
		// Each loaded page data holds exactly one displayable page in the base view.
		this.mPageNums = 1;
	}

	public void sethasPrevSet(boolean hasPrevSet, boolean reload) {
		// Setting the same value returns early, so repeated calls never trigger a reload.
		if (hasPrevSet == this.hasPrevSet) {
			return;
		}
		this.hasPrevSet = hasPrevSet;
		if (reload)
			reLoadData();
	}

	public void sethasNextSet(boolean hasNextSet, boolean reload) {
		if (hasNextSet == this.hasNextSet) {
			return;
		}
		this.hasNextSet = hasNextSet;
		if (reload)
			reLoadData();
	}

	public void setPrevNextSetCallBack(IReaderPrevNextSetCallBack callBack) {
		mPrevNextSetCallBack = callBack;
	}

	public void setShowPageNums(int pageNums) {
		showPageNums = pageNums;
	}

	public String getContentText() {
		// The result is the text of the first area in the current sequence, or null if no page is
		// loaded or the sequence has no areas.
		if (smilPageData == null) {
			return null;
		}
		if (smilSeqData.areaList != null && smilSeqData.areaList.size() > 0) {
			SmilAreaElement area = smilSeqData.getArea(0);
			if (area != null) {
				return area.text;
			}
		}
		return null;
	}

	public void setPageData(final SmilPageData pageData,
			final boolean gotoPageEnd, final int curPage) {
		// The swap happens on the UI thread, so drawing never sees a half-replaced page.
		runInUIThread(new Runnable() {

			@Override
			public void run() {
				stopAnim();
				// A null page only stops the animation; the previous page stays loaded.
				if (pageData == null) {
					return;
				}
				if (smilPageData != null) {// 上一个数据需要被释放
					// The old page's resources are freed before the reference is replaced, so
					// bitmaps from the previous page must not be used after this point.
					smilPageData.releaseRes();
				}
				smilPageData = pageData;
				smilSeqData = pageData.getSeqData(0);
				showCurPage = curPage;
				// The base view jumps to either the start or the end of the new data, keeping the
				// current page index.
				setPageDataGoto(gotoPageEnd, getCurrentPage(), true);
			}
		});
	}

	@Override
	protected synchronized void drawPageContent(Canvas canvas, int pageIndex) {
		if (smilSeqData == null) {
			return;
		}
		ArrayList<SmilImgElement> imgList = smilSeqData.imgList;
		if (imgList == null || imgList.size() == 0) {
			return;
		}
		// Only the first image of the sequence is drawn; any other images are ignored.
		SmilImgElement smilImgElement = imgList.get(0);
		if (smilImgElement == null) {
			return;
		}

		// 在线图片尚未加载时，等待文件就绪后重新解码
		if (smilImgElement.bitmap == null && !TextUtils.isEmpty(smilImgElement.bitmapPath) && smilImgElement.bitmapPath.startsWith(Constants.BOOKS_ONLINE)) {
			Log.e("smilImgElement", "bitmap is null");
			// Up to three checks, 50 ms apart (at most about 150 ms on the drawing thread),
			// stopping as soon as the image file exists.
			int repeat = 0;
			do {
				repeat++;
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				if(FileUtil.isFileExists(smilImgElement.bitmapPath)) {
					Log.e("smilImgElement", "bitmap is null: finded");
					break;
				}
			} while (repeat < 3);
			Bitmap bitmap = null;
			try {
				if (FileUtil.isFileExists(smilImgElement.bitmapPath)) {
					DisplayMetrics dm = getResources().getDisplayMetrics();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first decode reads only the dimensions, which are needed to choose a
					// sample size before allocating pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(smilImgElement.bitmapPath, opts);
					int width = opts.outWidth;
					int height = opts.outHeight;
					// outWidth is -1 when the bounds decode fails, so a missing or corrupt file
					// skips decoding and leaves bitmap null.
					if (width > 0) {
						int sampleSize = SmilImgElement.computeSampleSize(width, height , dm.widthPixels, dm.heightPixels);
						opts = new BitmapFactory.Options();
						opts.inSampleSize = sampleSize;
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						bitmap = BitmapFactory.decodeFile(smilImgElement.bitmapPath, opts);
						// The bitmap is cached on the element, so later draws take the normal
						// branch instead of decoding again.
						smilImgElement.bitmap = bitmap;
					}
				} 
				if(bitmap != null){//更新成功，立即显示
					Log.i("smilImgElement", "bitmap is null: bitmap rebuilded.");
					drawContent(canvas, smilImgElement, bitmap, true);
				} else {
					Log.e("smilImgElement", "bitmap is null: bitmap rebuilded failed.");
					// With a null bitmap, drawContent polls the element again and, if that still
					// fails, paints the error text.
					drawContent(canvas, smilImgElement, null, false);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			//正常显示
			drawContent(canvas, smilImgElement, smilImgElement.bitmap, false);
		}
		
	}

	/**
	 * 绘制内容
	 * @param canvas
	 * @param smilImgElement
	 */
	private void drawContent(Canvas canvas, SmilImgElement smilImgElement, Bitmap bitmapTemp, boolean isBitmapRebuilded) {
		// The whole view is cleared to white first, so letterboxed areas around the image stay
		// blank.
		imgPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, mWidth, mHeight, imgPaint);

		// Example with showPageNums = 10: showCurPage 1 gives curLeftCover 0 and the cover label;
		// showCurPage 10 gives 9, which equals bottomCoverIndex + 1, and the back-cover label;
		// showCurPage 4 gives "3/8".
		int curLeftCover = showCurPage - 1;
		int bottomCoverIndex = showPageNums - 2;
		String pageCount = curLeftCover == 0 ? getContext().getString(
				R.string.pagenum_cover)
				: curLeftCover == bottomCoverIndex + 1 ? getContext().getString(
						R.string.pagenum_back_cover) : getContext().getString(
						R.string.page_count, curLeftCover + "/"
								+ bottomCoverIndex);
		if (mPrevNextSetCallBack != null) {
			mPrevNextSetCallBack.onSetPageNums(pageCount);
		}

		Bitmap tempImg = bitmapTemp;
		// If no usable bitmap was passed in, the element is re-read up to 11 times, 300 ms apart
		// (about 3.3 s), so a bitmap assigned to it in the meantime is still drawn.
		if (tempImg == null || tempImg.isRecycled()) {
			for (int i = 0; i <= 10; i++) {
				try {
					Log.e("magazine load", "tempImg == null");
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				tempImg = smilImgElement.bitmap;
				if (tempImg != null && !tempImg.isRecycled()) {
					break;
				}
			}
		}
		if (tempImg != null && !tempImg.isRecycled()) {
			int bitmapW = tempImg.getWidth();
			int bitmapH = tempImg.getHeight();
			int cw = pageWidth;
			int cH = pageContentHeight;
			RectF rf = new RectF();
			int dw = cw;
			int dh = cH;
			int offW = 0;
			int offH = 0;
			// This chooses which side to fit by comparing the width overflow, scaled into height
			// terms, with the height overflow. For a 600x900 page and a 1200x1200 bitmap, 600 >
			// 300 means the image is too wide, so dh = 600 and dw stays 600. For a 600x1800
			// bitmap, 0 > 900 is false, so the image is too tall and dw = 300.
			if (((bitmapW - cw) * bitmapH) / bitmapW > (bitmapH - cH)) {// 过宽
				dh = (bitmapH * cw) / bitmapW;
			} else {// 过高
				dw = (bitmapW * cH) / bitmapH;
			}
			canvas.save();
			// The image is centred, and negative offsets are clamped to 0. In the 600x1800
			// example, offW = (600 - 300) / 2 = 150. Vertical centring uses pageHight, while the
			// fit above uses pageContentHeight.
			offW = (pageWidth - dw) >> 1;
			if (offW < 0) {
				offW = 0;
			}
			offH = (pageHight - dh) >> 1;
			if (offH < 0) {
				offH = 0;
			}
			// The whole bitmap is the source and is scaled into the target rectangle rf.
			Rect scr = new Rect(0, 0, tempImg.getWidth(), tempImg.getHeight());
			rf.set(offW, offH, offW + dw, offH + dh);
			imgPaint.setAntiAlias(true);
			canvas.drawBitmap(tempImg, scr, rf, imgPaint);
			canvas.restore();
		} else {
			// Fallback: a white box the size of the element's region, then the resolve_err string
			// at size 30, centred in the view.
			Paint p = new Paint();
			p.setColor(Color.WHITE);
			canvas.drawRect(0, 0, smilImgElement.width, smilImgElement.height,
					p);
			p.setColor(Color.BLACK);
			p.setAntiAlias(true);
			p.setTextAlign(Paint.Align.CENTER);
			p.setTextSize(30);
			canvas.drawText(getResources().getString(R.string.resolve_err),
					mWidth >> 1, mHeight >> 1, p);
		}

	}

	@Override
	public boolean preferPictureCache() {
		return false;
	}

	@Override
	protected void init() {
		
	}

	@Override
	protected void release() {
		// Both the sequence and the page release their resources; elements already freed by
		// setPageData are released again here.
		if (smilSeqData != null) {
			smilSeqData.releaseRes();
		}
		if (smilPageData != null) {
			smilPageData.releaseRes();
		}
	}


	@Override
	public Integer requestNextPage() {
		// When the index is -1, it is reset to 1 and the base class's previous-page request is
		// issued instead of the next-page request.
		if (mCurrentPageIndex == -1) {
			mCurrentPageIndex = 1;
			return super.requestPrePage();
		}
		return super.requestNextPage();
	}

	@Override
	protected AbsBaseReadView.SettingParam getSettingParam() {
		return null;
	}

}
