/*
 * Splits a chapter of text and image elements into pages of lines and draws the current page on a
 * canvas. setPageData, reLoadData and setFontSize rebuild the page list through splitPageList,
 * which measures text with the shared textPaint and gives each line a chapter-wide character
 * range. drawPageContent then walks the same lines and applies the same height rules: six blank
 * lead lines on the first page, paragraph spacing, and an image's height plus one text height.
 * Text goes through the selection handler, which calls back into drawTextContent and
 * computeTextRect, so setTextSelectHandler must run before any page is drawn. getCurrentPage is
 * 1-based, while the pages list is 0-based.
 */
package com.quavivex.android.sfreader.widgets;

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
import com.quavivex.android.sfreader.widgets.text.AbsTextSelectHandler;
import com.quavivex.android.sfreader.widgets.text.TextDrawUtil;
import com.quavivex.bookformats.ImageElement;
import com.quavivex.bookformats.MagazineLine;
import com.quavivex.bookformats.MagazinePage;
import com.quavivex.bookformats.ResElement;
import com.quavivex.bookformats.TextElement;
import com.quavivex.bookformats.ceb.streammagazine.PageData;

import java.util.ArrayList;
import java.util.HashMap;

public class BookReaderView extends BaseReadView implements AbsTextSelectHandler.IDrawHandler {

	// 内容id
	private String contentID;
	// 章节名
	private String chapterName;
	
	/**
	 * Source chapter: each line's resid indexes its resList, and line ranges index its content.
	 * setPageData calls releaseRes on the old object when it is replaced.
	 */
	private PageData pageData;
	/**
	 * 0-based page list built by splitPageList; mPageNums is set to its size after every split.
	 */
	private ArrayList<MagazinePage> pages;
	/**
	 * Text height plus spacing above and below, the same amount drawText returns, so layout and
	 * drawing advance alike per line.
	 */
	private int mLineHeight;
	private int mLineSpacingSize;
	private int halfScreenWidth;// 屏幕宽度的一半，用于章节名居中
	private AbsTextSelectHandler mTextSelectHandler;
	/**
	 * Used only while text is selected; onDraw drops it once nothing is selected.
	 */
	private	Bitmap mCacheBitmap;
	private Canvas mCacheBitmapCanvas;
	private boolean hasPrevSet = false;
	private boolean hasNextSet = false;
	
	public BookReaderView(Context context) {
		super(context);
	}
	
	@Override
	protected void init() {
		// Taken from pageWidth; drawPageContent uses it as the horizontal centre of the first-page
		// chapter title.
		halfScreenWidth = pageWidth / 2;
	}
	
	private int getParagraphSpacingSize(){
		// Integer third of the text height, e.g. a 31 px text height gives a 10 px gap between
		// paragraphs.
		return mTextHeight / 3;
	}
	
	@Override
	protected AbsBaseReadView.SettingParam getSettingParam() {
		AbsBaseReadView.SettingParam result = new AbsBaseReadView.SettingParam();
		result.textSize = FontUtil.getFontSize(mContext);
		result.textColor = preferencesUtil.getReadTextColor();
		result.readStyle = preferencesUtil.getReadStyle();
		
		// A readStyle of 100 takes the stored background colour; any other style maps to its
		// preset colour.
		if(result.readStyle == 100) {
			result.bgColor = preferencesUtil.getReadBgColor();
		} else {
			result.bgColor = ReadStyleUtil.getBackgroudColor(ReadStyleUtil.getStyle(mContext));
		}
		// Refreshes the line spacing as a side effect, so the next splitPageList uses the current
		// setting.
		mLineSpacingSize = FontUtil.getReadLineSpace(getContext());
		return result;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}
	
	public void setChapterName(String name) {
		this.chapterName = name;
	}
	
	public String getChapterName() {
		return chapterName;
	}
	
	/**
	 * 
	 * @param gotoPageEnd 跳到尾部
	 * @param gotoCWordIndex 跳到指定位置
	 */
	public void setPageData(final PageData pageData, final boolean gotoPageEnd, final int gotoCWordIndex, boolean isNeedLoadUrl) {
		// Runs on the UI thread after stopping animation; the old data is released only when a
		// different object arrives, so passing the same PageData again just re-paginates it.
		runInUIThread(new Runnable() {
			@Override
			public void run() {
				stopAnim();
				if(BookReaderView.this.pageData != pageData) {
					if(BookReaderView.this.pageData != null) {
						BookReaderView.this.pageData.releaseRes();
					}
					BookReaderView.this.pageData = pageData;
				}
				// Passing gotoCWordIndex lets locatePage make the page that contains that
				// character the current page.
				splitPageList(gotoCWordIndex);
				setPageDataGoto(gotoPageEnd, getCurrentPage(), true);
			}
		});
	}
	
	/**
	 * 重新加载数据
	 */
	@Override
	protected void reLoadData() {
		if(pageData != null) {//PageData不为空才重新拆分数据
			// The no-argument split reads the current page's first character from the old page
			// list before replacing it, so the reader stays near the same text.
			splitPageList();
			setPageDataGoto(false, getCurrentPage(), false);
		}
	}

	/**
	 * 设置字体大小
	 * @param size
	 */
	public void setFontSize(int size){
		// Re-paginates only on a real change; the line spacing is re-read because it may depend on
		// the font size.
		if (size != textSize) {
			textSize = size;
			mLineSpacingSize = FontUtil.getReadLineSpace(getContext());
			reLoadData();
		}
	}
	
	
	/**
	 * 定位页数，判断指定文字位置wordIndex是否在本页中，在则设置相应页
	 * @param wordIndex 指定文字位置
	 * @param pageIndex 页数
	 * @return
	 */
	private boolean locatePage(Integer wordIndex, MagazinePage page, int pageIndex) {
		// pageIndex is 1-based because callers pass pageList.size() after adding the page. A match
		// needs first start <= wordIndex < last end. On the first page the lead placeholder has
		// start -1, so wordIndex 0 matches there whenever the last line ends after 0.
		if (wordIndex < 0) {
			return false;
		}
		if(page.lines != null && !page.lines.isEmpty()) {
			if (page.lines.get(0).startIndex <= wordIndex
					&& page.lines.get(page.lines.size()-1).endIndex > wordIndex) {
				setCurrentPage(pageIndex);
				return true;
			}
		} else {
			return false;
		}
		return false;
	}
	
	private void splitPageList() {
		// With no pages yet, the position falls back to 1.
		splitPageList(getWordPositionByPageNumAndLineNum());
	}
	
	/**
	 * 分割出每一页所包含的内容
	 * @param wordIndex
	 */
	private void splitPageList(int wordIndex) {
		if (pageData == null || pageData.resList == null) {
			return;
		}
		ArrayList<MagazinePage> pageList = new ArrayList<MagazinePage>();
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(mTypeface);
		mTextHeight = getTextHeight(textPaint);
		// Example: text height 30 and spacing 6 give a 42 px line.
		mLineHeight = mTextHeight + mLineSpacingSize * 2;
		int pageHeight = 0;  //当前页已占用的高度
		int startIndex = 0;
		MagazinePage page = new MagazinePage();
		boolean hasSetWordPosition = false;  //是否已经设置了描述文字位置的页
		boolean hasParagraphStart = false;
		
		// Copies the list, so the loop works on a snapshot of the elements.
		ArrayList<ResElement> resList = new ArrayList<ResElement>(pageData.resList);
		if (resList != null) {
			int len = resList.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					// 第一页开头留出6个空行，用于绘制章节名
					if(pageList.size() == 0 && page.lines.size() < 6) {
						for (int j = 0; j < 6; j++) {
							page.lines.add(new MagazineLine(-1, -1, -1));
							pageHeight += mTextHeight;
						}
					}
					ResElement element = resList.get(i);
					String tag = element.getTag();
					if (tag.equals("text")) {
						TextElement textElement = (TextElement) element;
						String text = textElement.getText();
						if (!TextUtils.isEmpty(text)) {
							// Spacing goes before this text element only if the previous text
							// element ended with room for another line.
							if(hasParagraphStart) {
								//段落开始，在这里加上段间距
								pageHeight += getParagraphSpacingSize();
								hasParagraphStart = false;
							}
							int charCount = text.length();
							int width = textWidth;
							for (int k = 0; k < charCount;) {
								String mstring = text.substring(k);
								// breakText returns how many characters fit in the width.
								// startIndex keeps counting across all elements, so each line's
								// range is chapter-wide.
								int len1 = textPaint.breakText(mstring, true, width, null);
								MagazineLine line = new MagazineLine(i, startIndex, startIndex + len1);
								k += len1;
								startIndex += len1;
								pageHeight += mLineHeight;
								// 分幅
								if (pageHeight > pageContentHeight) {
									pageHeight = mLineHeight;
									pageList.add(page);
									if(!hasSetWordPosition) {
										// 判断指定文字位置是否在本页中，在则设置相应页
										hasSetWordPosition = locatePage(wordIndex, 
												page, pageList.size());
									}
									page = new MagazinePage();
								}
								page.lines.add(line);
							}
							//本页还能放下一行时，下一段落前才加段间距
							if (pageHeight + mLineHeight > pageContentHeight) {
								hasParagraphStart = false;
							} else {
								hasParagraphStart = true;
							}
						}
					} else if(tag.equals("image")){
						// An image cancels pending paragraph spacing, so text after an image
						// starts without the gap.
						hasParagraphStart = false;
						
						ImageElement imgElement = (ImageElement) element;
						int height = imgElement.getHeight();
						pageHeight += height;
						if (pageHeight > pageContentHeight) {
							// The image was added to an empty page and still overflows, so it
							// takes a page by itself and the next page starts at height 0.
							if(pageHeight == height) {//本页第一个元素是图片
								MagazineLine line = new MagazineLine(i, startIndex, startIndex + 1);
								page.lines.add(line);
								pageList.add(page);
								if(!hasSetWordPosition) {
									// 判断指定文字位置是否在本页中，在则设置相应页
									hasSetWordPosition = locatePage(wordIndex, 
											page, pageList.size());
								}
								page = new MagazinePage();
								pageHeight = 0;
								continue;
							}
							// Otherwise the current page closes and the image opens the next one,
							// its height capped at the page height. Example: limit 500, used 300,
							// image 400 gives 700, so the page closes and the new page starts at
							// 400.
							if(height > pageContentHeight) {
								pageHeight = pageContentHeight;
							} else {
								pageHeight = height;
							}
							pageList.add(page);
							if(!hasSetWordPosition) {
								// 判断指定文字位置是否在本页中，在则设置相应页
								hasSetWordPosition = locatePage(wordIndex, 
										page, pageList.size());
							}
							page = new MagazinePage();
						}
						// An image line spans one character position. The extra text height below
						// it matches the gap drawPageContent adds after drawImg.
						MagazineLine line = new MagazineLine(i, startIndex, startIndex + 1);
						startIndex += 1;
						page.lines.add(line);
						pageHeight += mTextHeight;
					}
				}
				//没有到一页的最后时显示不出最后一行的最后一句
				if(pageHeight != 0) {
					pageList.add(page);
					if(!hasSetWordPosition) {
						// 判断指定文字位置是否在本页中，在则设置相应页
						hasSetWordPosition = locatePage(wordIndex, 
								page, pageList.size());
					}
				}
			}
		}
		mPageNums = pageList.size();
		//回收
		if(pages != null) {
			// Clears the old list before it is replaced; code still holding a reference to it sees
			// it empty.
			pages.clear();
		}
		pages = pageList;
	}
	
	@Override
	protected void drawPageContent(Canvas canvas, int currentPage) {
		drawPageContent(canvas, currentPage, null);
	}
	
	/**
	 * 画中间部分内容
	 * @param canvas
	 * @param currentPage 整型，从1开始
	 */
	private void drawPageContent(Canvas canvas, int currentPage, Bitmap pageBitmap) {
		//设置章节名画笔属性
		textPaint.setAntiAlias(true);
		// The header title (pages after the first) and footer position use the chapter-name size.
		// The footer counter is then drawn at 14 dip, and the paint returns to the body size.
		textPaint.setTextSize(chapterNameTextSize);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.LEFT);
		//内容开始高度
		int contentY = pageHeaderHeight + mTextHeight;
		//章节名开始高度
		int headerY = pageHeaderHeight - PADDING_TOP;
		if(currentPage != 1) {//非第一页
			String title = dealBookTitle(textPaint, chapterName);
			canvas.drawText(title, PADDING_LEFT, headerY, textPaint);
		}
		
		Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
		int footerY = pageHight - PADDING_LEFT - fontMetricsInt.bottom;
		int mTotalPages = mPageNums;
		
		textPaint.setTextSize(DimensionsUtil.DIPToPX(14.0F));
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(currentPage+"/"+mTotalPages, PADDING_LEFT, footerY, textPaint);
		textPaint.setTextSize(textSize);
		// Converts the 1-based page number to a list index; 0 stays 0.
		if(currentPage > 0) {//数组从0开始
			currentPage -= 1;
		}
		if(pages != null && currentPage <= mPageNums-1) {
			ArrayList<ResElement> resList = pageData.resList;
			MagazinePage page = pages.get(currentPage);
			boolean hasParagraphStart = false;
			String content = pageData.content.toString();
			// preDrawSelectText and postDrawSelectText bracket every drawSelectText call for this
			// page.
			mTextSelectHandler.preDrawSelectText(textPaint, currentPage);
			for(int i=0; i<page.lines.size(); i++) {
				MagazineLine line = page.lines.get(i);
				// Each placeholder advances by one text height, as in layout. At the fifth one (i
				// == 4), contentY is header + 5h, so the title is centred at header + 4h.
				if(line.resid == -1) {
					// 章节第一页在空行中绘制章节名
					if(currentPage == 0 && 4 == i) {
						float trueMidY = contentY - mTextHeight;
						int drawWidth = pageWidth - PADDING_LEFT - PADDING_RIGHT;
						TextDrawUtil.drawBookTitleForFirstPageOfChapter(canvas, 
								chapterName, halfScreenWidth, trueMidY, textPaint, 
								drawWidth, pageWidth, mTextHeight);
					}
					contentY += mTextHeight;
					continue;
				}
				ResElement element = resList.get(line.resid);
				String tag = element.getTag();
				if (tag.equals("text")) {
					TextElement textElement = (TextElement) element;
					if (!TextUtils.isEmpty(textElement.getText())) {
						// Mirrors the layout's spacing: the gap comes before a line when the
						// previous drawn line ended its element, that is, when the element's end
						// index equalled the line's end.
						if(hasParagraphStart){
							//段落开始，在这里加上段间距
							contentY += getParagraphSpacingSize();
							hasParagraphStart = false;
						}
						contentY += drawText(canvas, content, textElement, 
								contentY, PADDING_LEFT, line, textWidth);
						if(element.getEndIndex() == line.endIndex) {
							hasParagraphStart = true;
						}
					}
				} else if(tag.equals("image")) {
					if(hasParagraphStart){
						hasParagraphStart = false;
					}
					ImageElement imgElement = (ImageElement) element;
					// Advances by the box height drawImg returns plus one text height, matching
					// the layout's image cost.
					contentY += drawImg(canvas, imgElement, contentY) + mTextHeight;
				}
			}
			// pageBitmap is non-null only when onDraw renders into the selection cache.
			mTextSelectHandler.postDrawSelectText(canvas, textPaint, pageBitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While a selection exists, the page is drawn into a page-sized RGB_565 bitmap reused
		// across frames, then blitted in one call. Without a selection, the cache is dropped and
		// the base class draws.
		boolean isSelect = mTextSelectHandler != null? mTextSelectHandler.isSelect(): false;
		if(isSelect){//如果有选中文字则绘制到bitmap上保存起来，这样操作文字高亮则不会闪烁了
			stopAnim();
			if(mCacheBitmap == null) {
				mCacheBitmap = Bitmap.createBitmap(pageWidth, pageHight, Bitmap.Config.RGB_565);
				mCacheBitmapCanvas = new Canvas(mCacheBitmap);
			}
			mCacheBitmapCanvas.drawColor(bgColor);
			drawPageContent(mCacheBitmapCanvas, getCurrentPage(), mCacheBitmap);
			canvas.drawBitmap(mCacheBitmap, 0, 0, null);
		} else {
			mCacheBitmap = null;
			mCacheBitmapCanvas = null;
			super.onDraw(canvas);
		}
	}
	
	/**
	 * 画文字
	 * @param canvas
	 * @param content 整章文字内容
	 * @param y 文本Y坐标
	 * @param x 文本X坐标
	 * @param line 要画的行
	 * @return 占用的行高
	 */
	private int drawText(Canvas canvas, String content, TextElement element, 
			int y, int x, MagazineLine line, int textWidth) {
		// Baseline sits one spacing below the line top; the returned height equals mLineHeight.
		int baseline = y+mLineSpacingSize;
		mTextSelectHandler.drawSelectText(canvas, content, line.startIndex, 
				line.endIndex-1, x, baseline, textPaint, textWidth, 
				this);
		
		return mTextHeight+mLineSpacingSize*2;
	}
	
	private int drawImg(Canvas canvas, ImageElement imgElement, int drawY) {
		if(imgElement == null) {
			return 0;
		}
		// Falls back from the element's bitmap to the online cache keyed by contentID and URL,
		// storing a hit on the element. On a miss, a placeholder drawable is shown but not stored,
		// so the cache is tried again next draw.
		Bitmap b = imgElement.getImg();
		if (b == null || b.isRecycled()) {
			if(TextUtils.isEmpty(imgElement.getImgUrl())) {
				return 0;
			}
			b = OnlineReadUtil.getCacheReadImage(contentID, imgElement.getImgUrl());
			if(b == null) {
				b = BitmapFactory.decodeResource(getResources(), 
						R.drawable.stream_magazine_get_img_ing);
			} else {
				imgElement.setImg(b);
			}
		}
		int displayWidth = imgElement.getWidth();
		int displayHeight = imgElement.getHeight();
		if(displayWidth == 0 || displayHeight == 0) {
			return 0;
		}
		int imgWidth = b.getWidth();
		int imgHeight = b.getHeight();
		int realWidth = pageWidth;
		// Space left between drawY and the bottom of the content area.
		int realHeight = pageContentHeight+pageHeaderHeight-drawY;
		RectF rect = new RectF();
		//先把显示区域限制在剩余空间内
		if (displayWidth <= realWidth && displayHeight <= realHeight) {
			realHeight = displayHeight;
		} else if ((displayWidth - realWidth) * displayHeight / displayWidth > displayHeight - realHeight) { //水平缩放更明显
			realHeight = displayHeight * realWidth / displayWidth;
			displayWidth = realWidth;
		} else {
			displayWidth = displayWidth * realHeight / displayHeight;
		}
		//图片超出显示区域时按比例缩小
		if (imgWidth > displayWidth || imgHeight > realHeight) {
			if ((long) imgWidth * realHeight > (long) imgHeight * displayWidth) {
				imgHeight = imgHeight * displayWidth / imgWidth;
				imgWidth = displayWidth;
			} else {
				imgWidth = imgWidth * realHeight / imgHeight;
				imgHeight = realHeight;
			}
		}
		
		// Vertical centring uses the element's own height, not the box; horizontal centring uses
		// the page width. Negative margins clamp to 0.
		int marginTop = (displayHeight-imgHeight)>>1;
		if(marginTop < 0) {
			marginTop = 0;
		}
		canvas.save();
		
		int marginLeft = (realWidth-imgWidth)>>1;
		if(marginLeft < 0) {
			marginLeft = 0;
		}
		drawY += marginTop;
		
		Rect rect2 = new Rect(0, 0, b.getWidth(), b.getHeight());
		rect.set(marginLeft, drawY, marginLeft + imgWidth, drawY + imgHeight);
		canvas.drawBitmap(b, rect2, rect, imgPaint);
		canvas.restore();
		// The caller adds this box height to contentY.
		return realHeight;
	}

	@Override
	protected void release() {
		if(pageData != null) {
			pageData.releaseRes();
		}
		if(pages != null) {
			pages.clear();
		}
	}
	
	/**
	 * 获得当前页起始文字位置
	 * @return
	 */
	public int getWordPositionByPageNumAndLineNum(){
		// Returns the start of the first non-placeholder line on the current page, or 1 when there
		// are no pages, the page is out of range, or it has no text lines.
		int wordIndex = 1;
		if(pages != null && !pages.isEmpty()) {
			int currentPage = getCurrentPage()-1;
			boolean isSuccess = currentPage < 0 || currentPage >= pages.size();
			if (!isSuccess) {
				MagazinePage toppage = pages.get(currentPage);
				if(toppage.lines != null) {
					for(int i = 0; i< toppage.lines.size(); i++) {
						MagazineLine line = toppage.lines.get(i);
						if(line.startIndex >= 0) {
							wordIndex = line.startIndex;
							break;
						}
					}
				}
			}
		}
		return wordIndex;
	}
	
	public StringBuilder getContentText() {
		if(pageData != null) {
			return pageData.content;
		}
		return null;
	}
	
	/**
	 * 获得最后一个文字的位置
	 * @return
	 */
	public int getWordLastPositionByPageNumAndLineNum(){
		// Returns the end (exclusive) of the last line with a non-negative end, with the same
		// fallback of 1.
		int wordIndex = 1;
		if(pages != null && !pages.isEmpty()) {
			int currentPage = getCurrentPage()-1;
			boolean isSuccess = currentPage < 0 || currentPage >= pages.size();
			if (!isSuccess) {
				MagazinePage toppage = pages.get(currentPage);
				if(toppage.lines != null) {
					for(int i = toppage.lines.size()-1; i>=0; i--) {
						MagazineLine line = toppage.lines.get(i);
						if(line.endIndex >= 0) {
							wordIndex = line.endIndex;
							break;
						}
					}
				}
			}
		}
		return wordIndex;
	}
	
	/**
	 * 获取当前页面开始文字的位置
	 * @return
	 */
	public int getCurrentPageStartPos(){
		// Reads the first line even when it is a placeholder, turning its -1 into 0. Returns -1
		// only when no line is available.
		int pos = -1;
		if(pages != null && !pages.isEmpty()) {
			int currentPage = getCurrentPage()-1;
			boolean isSuccess = currentPage < 0 || currentPage >= pages.size();
			if (!isSuccess) {
				MagazinePage toppage = pages.get(currentPage);
				if(toppage.lines != null && toppage.lines.size() > 0) {
					MagazineLine line = toppage.lines.get(0);
					pos = line.startIndex;
					if(pos < 0) {
						pos = 0;
					}
				}
			}
		}
		return pos;
	}
	
	/**
	 * 获得当前页第一行文字内容
	 * @return
	 */
	public String getCurLineString() {
		// If no real line is found, line is left on the last placeholder (start -1), the check
		// below fails and the result is empty.
		String result = "";
		if(pages != null && !pages.isEmpty()) {
			int currentPage = getCurrentPage() - 1;
			if (currentPage >= 0 && currentPage < pages.size()) {
				MagazineLine line = null;
				MagazinePage toppage = pages.get(currentPage);
				if (toppage.lines != null) {
					for (int i = 0; i < toppage.lines.size(); i++) {
						line = toppage.lines.get(i);
						if (line.startIndex >= 0) {
							break;
						}
					}
				}
				if (line != null && line.startIndex >= 0) {
					result = pageData.content.substring(line.startIndex, line.endIndex);
				}
			}
		}
		return result;
	}

	public void setTextSelectHandler(AbsTextSelectHandler handler) {
		mTextSelectHandler = handler;
		// The informer's getCurrentPage returns the 0-based index, the same value drawPageContent
		// passes to preDrawSelectText.
		mTextSelectHandler.setViewInformer(new AbsTextSelectHandler.IViewInformer() {
			
			@Override
			public void reLoadView() {
				reLoadData();
			}
			
			@Override
			public int getCurrentPage() {
				return BookReaderView.this.getCurrentPage()-1;
			}
			
			@Override
			public StringBuilder getData() {
				return getContentText();
			}

			@Override
			public void onInvalidate() {
				BookReaderView.this.postInvalidate();
			}

			@Override
			public void reDrawPage() {
				clearCache();
			}
		});
	}

	@Override
	public void drawTextContent(Canvas canvas, String content, int lineStartPos,
			int lineEndPos, int startX, int startY, Paint textPaint,
			HashMap<Integer, RectF> selectLineRect) {
		TextDrawUtil.drawText(canvas, content, lineStartPos, lineEndPos, 
				startX, startY, textPaint, selectLineRect);
	}

	@Override
	public TextDrawUtil.TextRowRect computeTextRect(String content, int lineStartPos,
			int lineEndPos, int startX, int startY, Paint textPaint,
			int gravity) {
		// Measures the row first, then stretches it to the remaining width according to gravity.
		TextDrawUtil.TextRowRect result = TextDrawUtil.getTextRowRect(content, lineStartPos, lineEndPos, 
				startX, startY, textPaint);
		TextDrawUtil.fillRemainingWidth(content, lineStartPos, lineEndPos, 
				startX, startY, gravity, result);
		return result;
	}

	@Override
	public boolean preferPictureCache() {
		return false;
	}

	/**
	 * Returns the 1-based page with a line whose inclusive range holds wordPosition. A later page
	 * overrides an earlier one, so a position shared by two boundaries maps to the later page.
	 * Without a match, it returns -2 below the smallest start seen (tracking begins at -1), -3
	 * above the largest end, and otherwise -1.
	 */
	public int findPageIndexByWordPosition(final int wordPosition) {
		int resultPageIndex = -1;
		if(pages != null && pages.size() > 0) { //在所有页中查找
			int pageIndex = 0;
			int firstPosition  = -1;
			int lastPosition = -1;
			for (MagazinePage magazinePage : pages) {
				pageIndex++;
				if(magazinePage.lines != null && magazinePage.lines.size() > 0) {
					for (MagazineLine magazineLine : magazinePage.lines) {
						if(magazineLine.startIndex < firstPosition) {
							firstPosition = magazineLine.startIndex;
						}
						
						if(magazineLine.endIndex > lastPosition) {
							lastPosition = magazineLine.endIndex;
						}
						
						if(wordPosition <= magazineLine.endIndex && wordPosition >= magazineLine.startIndex) {
							resultPageIndex = pageIndex;
						}
					}
				}
			}
			//没有找到则判断是否在data范围内，如果不在则属于上一章或下一章
			if(resultPageIndex == -1){
				if(wordPosition < firstPosition) { //小于第一个字符索引则属于上一章
					resultPageIndex = -2;
				} else if(wordPosition > lastPosition) { //大于最后一个字符索引则属于下一章
					resultPageIndex = -3;
				}
			}
		}
		return resultPageIndex;
	}
}
