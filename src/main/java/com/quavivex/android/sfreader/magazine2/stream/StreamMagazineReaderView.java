/*
 * Lays out and draws a stream magazine chapter as pages. setPageData swaps in new PageData on the
 * UI thread and calls splitPageList, which packs the text and image resources into MagazinePage
 * objects of MagazineLine entries; font and optional prev/next changes repaginate through
 * reLoadData. drawPageContent replays one page's lines with the same height rules, using drawText
 * and drawImg. The pages list, mPageNums and the text metrics are shared by layout and drawing, so
 * drawing matches only after splitPageList has run with the current settings.
 */
package com.quavivex.android.sfreader.magazine2.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.norsavik.android.reader.R;
import com.quavivex.android.sfreader.util.DimensionsUtil;
import com.quavivex.android.sfreader.util.FontUtil;
import com.quavivex.android.sfreader.util.OnlineReadUtil;
import com.quavivex.android.sfreader.util.ReadStyleUtil;
import com.quavivex.android.sfreader.widgets.AbsBaseReadView;
import com.quavivex.android.sfreader.widgets.BaseReadView;
import com.quavivex.android.sfreader.widgets.text.TextDrawUtil;
import com.quavivex.bookformats.ImageElement;
import com.quavivex.bookformats.MagazineLine;
import com.quavivex.bookformats.MagazinePage;
import com.quavivex.bookformats.ResElement;
import com.quavivex.bookformats.TextElement;
import com.quavivex.bookformats.ceb.streammagazine.PageData;

import java.util.ArrayList;

/**
 * 流式杂志阅读view
 */
public class StreamMagazineReaderView extends BaseReadView {
	private PageData pageData;
	private ArrayList<MagazinePage> pages;
	private String contentID;// 阅读书的code
	private boolean hasPrevSet = false;// 是否有前面的章节
	private boolean hasNextSet = false;// 是否有后面的章节
	private int mMinChapter = -1;// 最小的章序号
	private int mMaxChapter = -1;// 最大的章序号
	private int mCurrentChapter = -1;// 当前的章序号
	private String chapterName;
	/**
	 * Height of one text line: mTextHeight plus mLineSpacingSize above and below, set in
	 * splitPageList and equal to what drawText returns.
	 */
	private int mLineHeight;// 实际绘制的高度
	private int mLineSpacingSize;// 文字顶部空隙位置，这个影响行间距
	private int halfScreenWidth;// 半屏宽度，用于章节标题的绘制

	public StreamMagazineReaderView(Context context) {
		super(context);
	}

	/**
	 * Does nothing when the flag is unchanged; otherwise stores it and, if reload is set,
	 * repaginates and stays on the current page.
	 */
	public void sethasPrevSet(boolean hasPrevSet, boolean reload) {
		if (hasPrevSet == this.hasPrevSet) {
			return;
		}
		this.hasPrevSet = hasPrevSet;
		if (reload) {
			reLoadData();
		}
	}

	public void sethasNextSet(boolean hasNextSet, boolean reload) {
		if (hasNextSet == this.hasNextSet) {
			return;
		}
		this.hasNextSet = hasNextSet;
		if (reload) {
			reLoadData();
		}
	}

	/**
	 * Extra gap before a text element that follows a finished paragraph; with mTextHeight 30 it
	 * adds 10 pixels.
	 */
	private int getParagraphSpacingSize() {
		return mTextHeight / 3;
	}

	@Override
	protected void init() {
		halfScreenWidth = mWidth / 2;
	}

	@Override
	protected AbsBaseReadView.SettingParam getSettingParam() {
		AbsBaseReadView.SettingParam param = new AbsBaseReadView.SettingParam();
		param.textSize = FontUtil.getFontSize(mContext);
		param.textColor = preferencesUtil.getReadTextColor();
		param.readStyle = preferencesUtil.getReadStyle();
		// Style 100 takes the background colour from preferences; other styles use the colour of
		// the current read style.
		if (param.readStyle == 100) {
			param.bgColor = preferencesUtil.getReadBgColor();
		} else {
			param.bgColor = ReadStyleUtil.getBackgroudColor(ReadStyleUtil
					.getStyle(mContext));
		}
		mLineSpacingSize = FontUtil.getReadLineSpace(getContext());
		return param;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setChapterIndex(int minChapter, int maxChapter,
			int currentChapter) {
		this.mMinChapter = minChapter;
		this.mMaxChapter = maxChapter;
		this.mCurrentChapter = currentChapter;
	}

	public void setPageData(final PageData pageData, boolean gotoPageEnd,
			int pageIndex, boolean needTurnEnd) {
		// The swap runs as one UI-thread task: stop any animation, release the old PageData,
		// rebuild the pages, then move to the requested page.
		runInUIThread(new Runnable() {
			@Override
			public void run() {
				stopAnim();
				if (StreamMagazineReaderView.this.pageData != null) {
					StreamMagazineReaderView.this.pageData.releaseRes();
					StreamMagazineReaderView.this.pageData = null;
				}
				StreamMagazineReaderView.this.pageData = pageData;
				splitPageList();
				setPageDataGoto(gotoPageEnd, pageIndex, needTurnEnd);
			}
		});
	}

	/**
	 * Repaginates with the current settings and returns to the current page number instead of
	 * jumping to the end.
	 */
	protected void reLoadData() {
		splitPageList();
		setPageDataGoto(false, getCurrentPage(), false);
	}

	public int getWordPositionByPageNumAndLineNum() {
		if (pages != null && !pages.isEmpty()) {
			return getCurrentPage();
		}
		return 1;
	}

	public void setFontSize(int textSize) {
		// Only a real change triggers work: the line spacing is reread and the whole chapter is
		// repaginated.
		if (textSize != this.textSize) {
			this.textSize = textSize;
			mLineSpacingSize = FontUtil.getReadLineSpace(getContext());
			reLoadData();
		}
	}
	
	/**
	 * 分页，计算每一页的显示
	 */
	private void splitPageList() {
		ArrayList<MagazinePage> pageList = new ArrayList<MagazinePage>();
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(mTypeface);

		mTextHeight = getTextHeight(textPaint);
		mLineHeight = mTextHeight + mLineSpacingSize * 2;// 一行实际的高度
        MagazinePage page = new MagazinePage();// 当前页面行信息
        // 以下几种情况，不能加间距的;文本的第一行，图片后的文本第一行;文本结束后的图片;图片后的图片;文本行的一个结束
		boolean notAddTextParagraphSpace = false;
		int height = 0; // 当前页已用的高度
		ArrayList<ResElement> resList = new ArrayList<ResElement>(pageData.resList);
		int resListSize = resList.size();
		if (resList != null && resListSize > 0) {
			// The first page starts with six empty lines of mTextHeight each; drawPageContent
			// leaves them blank and draws the chapter title at the fifth.
			if (pageList.size() == 0) {
				int lineN = 6;
				if (page.lines.size() < lineN) {// 这边要手动加边框
					for (int lineCount = 0; lineCount < lineN; lineCount++) {
						page.lines.add(new MagazineLine(-1, -1, -1));
						height += mTextHeight;
					}
				}
			}
			for (int index = 0; index < resListSize; index++) {
				ResElement resElement = resList.get(index);
				String tag = resElement.getTag();
				if (tag.equals("text")) {
					String text = ((TextElement) resElement).getText();
					if (TextUtils.isEmpty(text)) {
						continue;
					}
					// Once set after a text element, the flag makes the next non-empty text
					// element start with paragraph spacing.
					if (notAddTextParagraphSpace) {// 段落间距
						height += getParagraphSpacingSize();
						notAddTextParagraphSpace = false;
					}
					int textWidth = this.textWidth;
					int textLength = text.length();
					int start = 0;// 始终针对每一个文本元素取的起始索引
					// Each pass takes as many characters as fit in textWidth from start. Example:
					// with mLineHeight 50, pageContentHeight 1000 and 980 used, the next line
					// makes 1030, so the page is closed and the line opens a new page at height
					// 50.
					while (start < textLength) {
						// breakText返回宽度总和小于等于最大宽度的字符个数
						// 每一行的text内容
						int endIndex = start
								+ textPaint.breakText(text.substring(start),
										true, textWidth, null);
						MagazineLine line = new MagazineLine(index, start,
								endIndex);
						start = endIndex;
						height += mLineHeight;
						if (height > pageContentHeight) {
							// 进入了下一个页面
							height = mLineHeight;
							pageList.add(page);
							page = new MagazinePage();
						}
						page.lines.add(line);
					}
					// Paragraph spacing is requested only when another full line still fits on the
					// page.
					if (height + mLineHeight <= pageContentHeight) {
						notAddTextParagraphSpace = true;
					}
				} else if (tag.equals("image")) {
					if (notAddTextParagraphSpace) {
						notAddTextParagraphSpace = false;
					}
					// 图片不能缩放，跟原图一样大小
					boolean startNewPage = false;
					int imageH = ((ImageElement) resElement).getHeight();
					// Example: pageContentHeight 1000, 700 used and an image 400 high gives 1100,
					// so the image moves to a fresh page and height becomes 400 plus mTextHeight.
					// An overflowing image at height 0 gets a page of its own and height resets to
					// 0.
					if (height + imageH > pageContentHeight) {// 一页显示不下
						if (height == 0) {// 是首行，图片单独占一页
							page.lines.add(new MagazineLine(index, 0, 0));
							pageList.add(page);
							page = new MagazinePage();
							height = 0;
							continue;
						}
						// 不是文页首行的图片，放到新页
						if (imageH > pageContentHeight) {// 图片高度大于页的高度
							imageH = pageContentHeight;
						}
						startNewPage = true;
					}
					if (startNewPage) {
						pageList.add(page);
						page = new MagazinePage();
						height = 0;
					}
					page.lines.add(new MagazineLine(index, 0, 0));
					height += imageH;
					// Each image is followed by a gap of one text height, which drawPageContent
					// also adds.
					height += mTextHeight;
				}
			}
			// The last page is added only when it holds used height, so the empty page left after
			// an image that took a whole page is dropped.
			if (height != 0) {
				pageList.add(page);
			}
		}
		mPageNums = pageList.size();// 总共的有多少页
		if (this.pages != null) {
			this.pages.clear();
		}
		this.pages = pageList;
	}

	@Override
	protected void drawPageContent(Canvas canvas, int currentPage) {
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(chapterNameTextSize);
		textPaint.setTypeface(mTypeface);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.LEFT);
		// Header and footer use the chapter-name text size; content starts one such line height
		// below the page header.
		Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
		int drawHeight = fontMetricsInt.bottom - fontMetricsInt.top;
		int startPaintX = PADDING_LEFT;
		int startPaintY = drawHeight + pageHeaderHeight;// 内容绘制的起始纵坐标
		int pageHeaderY = pageHeaderHeight - PADDING_TOP;
		int pageBottomY = mHeight - PADDING_LEFT - fontMetricsInt.bottom;
		// currentPage arrives 1-based: page 1 skips the running header because its body carries
		// the chapter title, and the footer reads, for example, 3/12.
		if (currentPage != 1) {
			String titleOfTheBook = dealBookTitle(textPaint, chapterName);// 标题
			canvas.drawText(titleOfTheBook, PADDING_LEFT, pageHeaderY, textPaint);// 页眉标题
		}
		int totalPageNums = mPageNums;
		String pageNumStr = currentPage + "/" + totalPageNums;
		textPaint.setTextSize(DimensionsUtil.DIPToPX(14));
		textPaint.setTextAlign(Paint.Align.LEFT);
		// 底部页数据
		canvas.drawText(pageNumStr, PADDING_LEFT, pageBottomY, textPaint);
		textPaint.setTextSize(textSize);
		if (currentPage > 0) {
			currentPage--;// 之前都是从1开始的，现在减一，方便显示
		}
		if (pages == null || currentPage > mPageNums - 1) {// mPageNums在前面计算过了
			return;
		}
		if (currentPage >= 0 && currentPage < pages.size()) {
			ArrayList<ResElement> resList = pageData.resList;
			MagazinePage page = pages.get(currentPage);
			MagazineLine line = null;
			// Mirrors the layout flag: after a text element's last line is drawn, the next text
			// line on this page is pushed down by the paragraph spacing.
			boolean skipLineSpacingSize = false;
			for (int lineIndex = 0; lineIndex < page.lines.size(); lineIndex++) {
				line = page.lines.get(lineIndex);
				if (line.resid == -1) {// 没有内容，那就空白一行，后面的高度加上一行
					// 再判断是否是标题绘制
					if (currentPage == 0 && 4 == lineIndex) {
						float baseX = (float) (startPaintY - mTextHeight);
						int contentWidth = mWidth - PADDING_LEFT - PADDING_RIGHT;
						TextDrawUtil.drawBookTitleForFirstPageOfChapter(canvas,
								chapterName, halfScreenWidth, baseX, textPaint,
								contentWidth, pageWidth, mTextHeight);
					}
					startPaintY += mTextHeight;
					continue;
				}
				// line.resid indexes pageData.resList, so this must be the same list splitPageList
				// paginated.
				ResElement resElement = resList.get(line.resid);
				String tag = resElement.getTag();
				if (tag.equals("text")) {
					TextElement textElement = (TextElement) resElement;
					if (TextUtils.isEmpty(textElement.getText())) {
						continue;
					}
					if (skipLineSpacingSize) {
						startPaintY += getParagraphSpacingSize();
						skipLineSpacingSize = false;
					}
					// 绘制文本，每一次绘制一行，此时line都有值，可以取到值
					int realHeight = drawText(canvas, textElement, startPaintY,
							startPaintX, line, textWidth);
					startPaintY += realHeight;
					if (textElement.getText().length() == line.endIndex) {// 一段文本结束了
						skipLineSpacingSize = true;
					}
				} else if (tag.equals("image")) {
					if (skipLineSpacingSize) {
						skipLineSpacingSize = false;
					}
					ImageElement imageResElement = (ImageElement) resElement;
					// drawImg returns the height of the box the picture was fitted into, not the
					// bitmap height.
					int realHeight = drawImg(canvas, imageResElement, startPaintY);
					startPaintY += realHeight;
					startPaintY += mTextHeight;// 保留与文字间距
				}
			}
		}
	}

	/**
	 * 在页面绘制文本
	 * 
	 * @param line
	 *            当前行信息
	 * @param width
	 *            整行的宽度
	 */
	private int drawText(Canvas canvas, TextElement textElement,
			int startPaintY, int startPaintX, MagazineLine line, int width) {
		String text = textElement.getText();
		// 绘制实际的高度加上行间距
		int paintY = startPaintY + mLineSpacingSize;
		int lineStartIndex = line.startIndex;
		int lineEndIndex = line.endIndex - 1;
		String content;
		/*
		 * y值为基准线坐标值，x值为左侧横坐标
		 */
		TextDrawUtil.TextRowRect textRowRect = TextDrawUtil.getTextRowRect(text,
				lineStartIndex, lineEndIndex, startPaintX, paintY, textPaint);
		// Both helpers work on the inclusive range startIndex to endIndex - 1 at baseline paintY;
		// a null rowRect means the line is drawn as a plain substring, otherwise
		// TextDrawUtil.drawText draws it against rowRect.
		TextDrawUtil.fillRemainingWidth(text, line.startIndex, line.endIndex-1, startPaintX, paintY, width, textRowRect);
		if (textRowRect.rowRect == null) {
			content = text.substring(line.startIndex, line.endIndex);
			canvas.drawText(content, startPaintX, paintY, textPaint);
		} else {
			TextDrawUtil.drawText(canvas, text, line.startIndex, line.endIndex - 1,
					startPaintX, paintY, textPaint, textRowRect.rowRect);
		}
		return mTextHeight + mLineSpacingSize * 2;
	}

	/**
	 * 在页面绘制图片 注意：不做高度越界判断
	 * 
	 * @param height
	 *            绘制起始的纵坐标
	 * @return 图片显示的高度
	 */
	private int drawImg(Canvas canvas, ImageElement resElement, int height) {
		if (resElement == null) {
			return 0;
		}
		// A missing or recycled bitmap is looked up in the read-image cache for this contentID; a
		// hit is stored on the element, while a miss draws a placeholder that is not stored, so
		// the cache is tried again on the next draw.
		Bitmap bitmap = resElement.getImg();
		if (bitmap == null || bitmap.isRecycled()) {
			String imgUrl = resElement.getImgUrl();// 图片地址
			if (TextUtils.isEmpty(imgUrl)) {
				return 0;
			}
			bitmap = OnlineReadUtil.getCacheReadImage(contentID, imgUrl);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.stream_magazine_get_img_ing);
			} else {
				resElement.setImg(bitmap);
			}
		}
		int imgWidth = resElement.getWidth();
		int imgHeight = resElement.getHeight();
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int pageWidth = this.pageWidth;
		int pageHeight = pageContentHeight + pageHeaderHeight;
		// Space left from the start y down to the bottom of the content area.
		int surplusHeight = pageHeight - height;
		RectF drawRect = new RectF();
		// 图片的宽高都按比例缩小了
		if(imgWidth > pageWidth || imgHeight > surplusHeight){// 图片的宽度或高度大于剩余的高度
			if((imgWidth - pageWidth) > (imgHeight-surplusHeight)){//使用宽度
				imgHeight = resElement.getHeight()*pageWidth/resElement.getWidth();
				imgWidth = pageWidth;
			}else{
				imgWidth = resElement.getWidth()*surplusHeight/resElement.getHeight();
				imgHeight = surplusHeight;
			}
		}
		// The bitmap is then fitted into that box by the same rule, keeping its aspect ratio.
		if(bitmapWidth > imgWidth || bitmapHeight > imgHeight){//图片的宽度或高度大于PageView的宽高
			if((bitmapWidth - imgWidth) > (bitmapHeight-imgHeight)){//使用宽度
				bitmapHeight = bitmapHeight*imgWidth/bitmapWidth;
				bitmapWidth = imgWidth;//使用显示的宽高，实现宽高缩放
			}else{
				bitmapWidth = bitmapWidth*imgHeight/bitmapHeight;
				bitmapHeight = imgHeight;//使用显示的宽高，实现宽高缩放
			}
		}
		// Vertical centering uses the fitted box height. A negative
		// result is clamped to 0.
		int paddingTop = (imgHeight - bitmapHeight) >> 1;
		if(paddingTop < 0){
			paddingTop = 0;
		}
		canvas.save();
		// Centres the picture horizontally within pageWidth measured from x 0.
		int paddingLeft = (pageWidth - bitmapWidth) >> 1;
		if(paddingLeft < 0){
			paddingLeft = 0;
		}
		int top = height+paddingTop;
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawRect.set(paddingLeft, top,
				paddingLeft + (bitmapWidth),
				top + (bitmapHeight));
		canvas.drawBitmap(bitmap, src, drawRect, imgPaint);
		canvas.restore();
		return (imgHeight);
	}

	@Override
	protected void release() {
		// Releases the page data and empties the page list; the pageData reference itself is kept.
		if(pageData != null){
			pageData.releaseRes();
		}
		if(pages != null){
			pages.clear();
		}
	}

	public boolean preferPictureCache() {
		return false;
	}
	
}
