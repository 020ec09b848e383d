/*
 * Lays out one chapter's text into fixed-height pages and draws the current page, with header,
 * footer, chapter title and optional text selection. setPageData and reLoadData call composing.
 * composing measures how many rows fit on a page, splits the text into Line rows (splitLineList)
 * or reuses the existing rows, and inserts placeholder rows (computePlaceholderLines). It then
 * derives the page count and jumps to the page that holds the target character. contentList and
 * pageLines are shared throughout: page p covers rows (p-1)*pageLines to p*pageLines-1, and a row
 * whose endIndex is -1 draws no text. The position getters read that layout back, so a reflow
 * keeps the same text in view.
 */
package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.quavivex.android.sfreader.util.DimensionsUtil;
import com.quavivex.android.sfreader.util.FontUtil;
import com.quavivex.android.sfreader.util.ReadStyleUtil;
import com.quavivex.android.sfreader.widgets.text.AbsTextSelectHandler;
import com.quavivex.android.sfreader.widgets.text.TextDrawUtil;
import com.quavivex.android.util.LogUtil;
import com.quavivex.bookformats.Line;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 显示文字的自定义类
 * 
 */
public class BookTextView extends BaseReadView implements AbsTextSelectHandler.IDrawHandler {
	private static final String TAG = BookTextView.class.getSimpleName();
    
	/**
	 * Chapter text; every Line row holds inclusive start and end character indexes into it.
	 */
	private StringBuilder bookTextString = new StringBuilder();
	private Paint mPaint = new Paint();
	/** 每页文字的行的数量 */
	private int pageLines;
    /** 当前行 */  
    private int gotoLine;
    /** 文字行列表*/
    private ArrayList<Line> contentList = new ArrayList<Line>();
    /** 当前的章节名称 */
    private String chapterName = "";
    /**单倍间距的大小(根据配置文件选择)  */
    private float mLineSpacingSize;
    private Context mContext;
	/**
	 * Cache of Character.getType by char code for splitLineList; 0 means not looked up yet, so
	 * chars whose type is itself 0 are looked up every time.
	 */
	private byte[] mCharTypeDictionary = new byte[65535];
	private AbsTextSelectHandler mTextSelectHandler;
	/**
	 * Offscreen page image used only while a selection is shown; onDraw creates it on demand and
	 * drops it when the selection ends.
	 */
	private Bitmap mCacheBitmap;
	private Canvas mCacheBitmapCanvas;
    /**
     * 定义构造方法
     * @param context
     */
    public BookTextView(Context context) {
        super(context);
        mContext = context;
    }

    public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
    /**
     * 返回当前页第一个文字行的内容
     * @return
     */
    public String getCurLineString() {
    	//当前行
    	int curLine = -1;
    	if(contentList.isEmpty()) {
    		return "";
    	}
    	//文字的总行数
    	int allContentLines = contentList.size();
    	//每页文字的行数
    	int pageLineCount = pageLines;
    	//计算当前页第一个文字所在的行
    	curLine = (getCurrentPage()-1) * pageLineCount;
    	// A page number past the last row, or below 1, falls back to the last row.
    	if(curLine < 0 || curLine > allContentLines - 1) {
    		curLine = allContentLines-1;
    	}
    	int i = curLine;
    	Line gLine = null;
    	//遍历寻找当前行第一个文字
    	while(i < allContentLines && i >= 0) {
    		gLine = contentList.get(i);
    		if(gLine.endIndex != -1) {
    			break;
    		}
    		// Scans forward from curLine first; on reaching the end it restarts at curLine - 1 and
    		// scans backward, so the nearest text row after the page start wins, otherwise the
    		// nearest before it. The loop also ends once i drops below 0.
    		if(i >= curLine) {
    			i++;
    		}else {
    			i--;
    		}
    		if(i == allContentLines) {
    			i = curLine - 1;
    		}
    	}
    	// Rows hold inclusive end indexes, hence endIndex + 1.
    	return bookTextString.substring(gLine.startIndex, gLine.endIndex+1);
    }
    
    public StringBuilder getContentText() {
    	return bookTextString;
    }
    
   /**
    * 获取当前页第一个文字在整章文字中的位置
    * @return 没有找到时返回1
    */
    public int getWordPositionByPageNumAndLineNum() {
	   	if(contentList.isEmpty()) {
	   		return 1;
	   	}
		//文字的总行数
		int allContentLines = contentList.size();
		//每页文字的行数
		int pageLineCount = pageLines;
		//当前页的索引
		int j = (getCurrentPage()-1);
		//计算当前页第一个文字所在的行
        int curLine = (j) * pageLineCount;
        //计算当前页最后一个文字所在的行
        int endLine = curLine + pageLineCount - 1;
        // Example: page 3 with 20 rows per page checks rows 40 to 59, cut to the last row if the
        // chapter is shorter.
        if(endLine > allContentLines - 1) {
        	endLine = allContentLines - 1;
        }
        // A page beyond the rows, or a current page below 1, gives the fallback position 1.
        if(curLine < 0 || curLine >= allContentLines) {
    		return 1;
    	}
        //当前行文字
        Line gLine = null;
        for(int i = curLine; i <= endLine; i++) {
	        gLine = contentList.get(i);
	        if(gLine.endIndex != -1) {
	        	break;
	        }
        }
        // Positions start at 1, as composing reads them. If every row on the page is a
        // placeholder, gLine is the last row checked and its startIndex + 1 is returned.
        if(gLine == null){
        	return 1;
        }   
        return gLine.startIndex + 1;
    }

    /**
	 * 获取当前页最后一个文字在整章文字中的位置
	 * 
	 * @return 没有找到时返回1
	 */
	public int getWordLastPositionByPageNumAndLineNum() {
	   	if(contentList.isEmpty()) {
	   		return 1;
	   	}
		//文字的总行数
		int allContentLines = contentList.size();
		//每页文字的行数
		int pageLineCount = pageLines;
		//当前页的索引
		int j = (getCurrentPage()-1);
		//计算当前页第一个文字所在的行
         int curLine = (j) * pageLineCount;
         //计算当前页最后一个文字所在的行
         int endLine = curLine + pageLineCount - 1;
         if(endLine > allContentLines - 1) {
         	endLine = allContentLines - 1;
         }
       //当前行文字
       Line gLine = null;
       // Scans the page backward for its last text row. If the page starts beyond the last row,
       // curLine exceeds endLine, the loop never runs and 1 is returned.
       for(int i = endLine; i >= curLine; i--) {
	       gLine = contentList.get(i);
	       if(gLine.endIndex != -1) {
	       	break;
	       }
       }
       if(gLine == null){
       	return 1;
       }    
       
        
       // Unlike the first-position getter, the inclusive end index is returned without adding 1.
       return gLine.endIndex;
	}
	
	/**
	 * 计算每页的行数，以及高度
	 * @return
	 */
	private int calculatePageLines() {
		// Stores the truncated font height in mTextHeight, which drawPageContent advances by for
		// each row.
		float fontHeight = getTextHeight(this.textPaint);
		mTextHeight = (int) fontHeight;
		//计算每页的行数
		int lineHeight = (int)(fontHeight + mLineSpacingSize * 2);
        
        LogUtil.v(TAG, "text height " + fontHeight + "; lineHeight " + mTextHeight);
        
        // Each row takes the font height plus spacing above and below, as in drawPageContent. For
        // example, a font height of 40.7 and spacing of 10 give 60, so a 1200-pixel content height
        // holds 20 rows. Integer division drops any partial row.
        return pageContentHeight / lineHeight;
	}
	
	/**
	 * 补全章节开头和换行行
	 * <li> 添加补全单个换行符导致的行
	 * <li> 添加补全章节标题的行
	 * <li> 精简页尾空行
	 * <li> 重新计算跳转行，在修复未感知的补齐行（换行符/空行）后，跳转行和原数据跳转行会存在偏差
	 */
	private void computePlaceholderLines() {
	        if(contentList.size() == 0)
	            return;

	        if(contentList.size() == 0)
	            return;
	        
	        // Rows are rebuilt into listTemp and swapped in at the end, so every index shift must
	        // also be applied to gotoLine, which addresses the rebuilt list.
	        LinkedList<Line> listTemp = new LinkedList<Line>();
	        
	        //3.补全章节开头
			if (contentList.get(0).endIndex != -1) {
				// Six empty rows open a chapter that starts with text; drawPageContent draws the
				// chapter title at row 4 among them, and gotoLine moves down with the shifted
				// rows.
				for (int i = 0; i < 6; i++) {
					listTemp.add(0, new Line(-1, -1));
				}
				gotoLine += 6;
			}
			
			boolean intoNextPage = false;
			for(int i = 0; i < contentList.size(); i++) {
				Line line = contentList.get(i);
				
				//1.移除段落中的空行						
				if(line.endIndex == -1)
				    listTemp.add(line);
				
        		// Rows marked -2 below are neither -1 nor text, so they fall through both checks
        		// and are dropped.
        		if(line.endIndex >= 0){
        			listTemp.add(line);
        			
        			char fc = bookTextString.charAt(line.endIndex);
        			
        			// True when this row filled a page; needs pageLines above 0, as set by
        			// composing.
        			intoNextPage = listTemp.size() % pageLines == 0;
        			//2.补全单个换行符
        			if(i != contentList.size() - 1){
        				boolean isNextBlank = contentList.get(i + 1).endIndex == -1;
        				if(intoNextPage){
        					//如果页尾是段尾，并且是一个空行，则移动段尾或删除，避免出现空行的情况
        					if(isNextBlank){
        						// The blank row after a page-ending row is marked so it is
        						// skipped, keeping the next page from starting blank. gotoLine is
        						// pulled back one if the target lies beyond this point.
        						contentList.get(i + 1).endIndex = -2;
        						if(listTemp.size() < gotoLine)
        							gotoLine --;
        					}
        				} 
        				else {
        					if(!isNextBlank){
        						// A row that ends in a line break and is directly followed by text
        						// gets one empty row after it as a paragraph gap. gotoLine is
        						// pushed down when the target is at or after this row.
        						if(fc == '\n' || fc == '\u2029'){
                    				//3.补全单个换行符
                    				if(listTemp.size() - 1 <= gotoLine) {
                    				    gotoLine ++;
                    				}
                    				listTemp.add(new Line(-1, -1));
        						}
        					}
        				}
        			}
        		}
			}
			
			//4.用补全后的行替换原行列表
			contentList.clear();
			contentList.addAll(listTemp);
	}
	
    private void composing(int start) {
        composing(start, true);
    }

	/***
	 * 计算每段文字的行数，以及分页
	 */
	private void composing(int start, boolean splitList) {
		long time = System.currentTimeMillis();
		LogUtil.i(TAG, "composing");
		// gotoLine is rebuilt from scratch and stays 0 when no row holds the target.
		gotoLine = 0;
		//计算每页的行数
		pageLines = calculatePageLines();
		
		//不需要重新分行，直接计算跳转行
		if(!splitList) {
			// start is a 1-based character position; it becomes a 0-based index, and the first row
			// whose inclusive range contains it becomes gotoLine.
			int wordIndex = start;
			if(wordIndex > 0) {
				wordIndex--;
			}
		    for(int i = 0; i < contentList.size(); i++) {
		    	Line line = contentList.get(i);
		        if(wordIndex <= line.endIndex && wordIndex >= line.startIndex) {
		        	//记录行数
		        	gotoLine = i;
		        	break;
		        }
		    }
		} else {//需要重新分行，计算跳转行
			splitLineList(start);
		}
		
		computePlaceholderLines();
		
		//计算章节的总页数
		mPageNums = contentList.size() / pageLines;
		if(contentList.size() % pageLines!= 0) {
			mPageNums++;
		}
		
		//打开章节（非跳转行）时不重新定位页数
		if(start != 1) {
			int gotoPage = gotoLine / pageLines + 1;
			setCurrentPage(gotoPage > mPageNums ? mPageNums : gotoPage);
		}
		
		LogUtil.v(TAG, "current page: " + getCurrentPage() + "; goto line: " + gotoLine + "; word index: " + start);
		LogUtil.i(TAG, "composing time =" + (System.currentTimeMillis() - time) + " size=" + contentList.size());
	}

    @Override
    public int getReadStyle() {
        return readStyle;
    }

	   /***
     * 对于同一章的所有内容进行分行操作，形成行的列表
     */
    
	private void splitLineList(int start) {
		//计算每一行的width
		long time = System.currentTimeMillis();
	    LogUtil.i(TAG,"splitLineList, wordIndex: " + start);
	    // start is compared against inclusive row ranges below. After a match, gotoLine holds the
	    // matching row's index, as in composing's lookup.
	    if(start > 0) {
	    	start --;
	    }
	    contentList.clear();
		
		int len = bookTextString.length();
		LogUtil.i(TAG,"get Reader Style len: "+len);
		//获取当前的宽度
		int screenShowWidth = textWidth;
        // Per-call cache of measured widths by char code; 0 means not measured yet.
        short[] mCharsWidth = new short[65535];//缓冲同一文本中每个字符的宽度
		//获取当前的文字的画笔，并没有设定好全部的样式哦
		if(textPaint != null){
			textPaint.setTypeface(this.mTypeface);
		}
		//处理的宽度
		int processWidth = 0;
		int nowIndex = 0;
		char fc;
		int fcW = -1;
		short preWidth = 0;
		int lineStartIndex = 0;
		while (nowIndex < len) {
			// A line break closes the row and is its last index, which lets
			// computePlaceholderLines detect paragraph ends from endIndex.
			fc = bookTextString.charAt(nowIndex);
			//处理换行  
			if(fc == '\n'||fc == '\u2029'){
				//增加换行为一行
				contentList.add(new Line(lineStartIndex, nowIndex));
				if(start >= lineStartIndex && start <= nowIndex) {
					gotoLine = contentList.size() - 1;
				}
				//开始下一行
				processWidth = 0;
				lineStartIndex = nowIndex + 1;
				nowIndex++;

				//这里不需要做分页处理
				//开始新的一行
				continue;
			}
			
			
			byte type = mCharTypeDictionary[fc];
			if (0 == type) {
			    type = (byte) Character.getType(fc);
			    mCharTypeDictionary[fc] = type;
			}
			// Every char of type OTHER_LETTER uses one width, measured from the first such char
			// met in this call.
			if(type == Character.OTHER_LETTER){
				if(fcW == -1){
					fcW = (int) textPaint.measureText(String.valueOf(fc));
				}
				processWidth += fcW;
			}
			//检查缓冲中是否已经有了数据
			else{
				preWidth = mCharsWidth[fc];
	            if(preWidth == 0) {
	                preWidth = (short) textPaint.measureText(String.valueOf(fc));
	                mCharsWidth[fc] = preWidth;
	                processWidth += preWidth;
	            }else {
	                processWidth += preWidth;
                }
			}
		
			// Overflow ends the row at the previous char and restarts at this one: nowIndex is set
			// back to dIndex, so the ++ below reprocesses this char as the first of the new row.
			// Example: width 100 and chars 30 wide; index 3 brings the sum to 120, row [0,2] is
			// added and the next row starts at 3.
			if(processWidth > screenShowWidth ) { 
				//如果单行宽度超过最大宽度，则增加一行
				int dIndex = 0;
				if(nowIndex > 0) {
					dIndex = nowIndex - 1;
				}else {
					dIndex = nowIndex;
				}
				contentList.add(new Line(lineStartIndex, dIndex));
				if(start >= lineStartIndex && start <= dIndex) {
					gotoLine = contentList.size() - 1;
				}
		
				processWidth = 0;
				lineStartIndex = nowIndex;
				nowIndex = dIndex;
			}
			nowIndex ++;
		}
		// Text ending in a line break leaves lineStartIndex at len. Clamping it to len - 1 makes
		// the test below find no leftover, since the last row already ends there.
		if(lineStartIndex >= len) {
			lineStartIndex = len - 1;
		}
		
		// Text with no line break that fits on one row becomes a single row, and gotoLine stays 0.
		if(contentList.size() == 0  && len>0){
			Line line = new Line(lineStartIndex, len - 1);
			contentList.add(line);
			return;
		}

		// Adds the unfinished last row, including a lone trailing char not yet in any row. A start
		// at or beyond its first char targets this row.
		if (lineStartIndex < len - 1 || (lineStartIndex == len - 1 && len > 0 && contentList.get(contentList.size() - 1).endIndex < lineStartIndex)) {
			Line line = new Line(lineStartIndex, len - 1);
			contentList.add(line);
			if(start >= lineStartIndex) {
				gotoLine = contentList.size() - 1;
			}
		}
		LogUtil.i(TAG, "splitLineList time =" + (System.currentTimeMillis() - time) + " size=" + bookTextString.length());
	}
    
	/**
	 * Replaces the chapter text and lays it out. The gotoLine parameter is passed to composing as
	 * a 1-based character position, and 1 opens the first page.
	 */
	public void setPageData(String text, boolean isChangeStyle, int gotoLine, boolean isNextChapter) {
        this.bookTextString = new StringBuilder(text);
        setCurrentPage(1);
		composing(gotoLine);
		this.setPageDataGoto(isChangeStyle, getCurrentPage(), true);
	}

	@Override
	public void setTextSize (int size) {
		// Only a changed size re-lays the text. The line spacing is reread too, since it feeds the
		// row count per page.
		if(size != this.textSize){
            mLineSpacingSize = FontUtil.getReadLineSpace(getContext());
			this.textSize = size;
			this.textPaint.setTextSize(this.textSize);
			reLoadData();
		}
	}
	
	@Override
	protected void reLoadData() {
	    reLoadData(true);
	}
	
	/**
	 * 重新排版并跳转到当前页，splitLineList 为 true 时重新分行
	 */
	private void reLoadData(boolean splitLineList) {
		// The argument is computed from the old layout before composing replaces it, so the first
		// char of the page in view stays in view after reflow. A fallback of 1 keeps the current
		// page number.
		composing(getWordPositionByPageNumAndLineNum(), splitLineList);
	    setPageDataGoto(false, getCurrentPage(), false);
	}
	

	@Override
	protected AbsBaseReadView.SettingParam getSettingParam() {
		AbsBaseReadView.SettingParam sp = new AbsBaseReadView.SettingParam();
        sp.textSize = preferencesUtil.getReadTextSize();
        sp.textColor = preferencesUtil.getReadTextColor();
        sp.readStyle = preferencesUtil.getReadStyle();
        sp.bgColor = ReadStyleUtil.getBackgroudColor(ReadStyleUtil.getStyle(mContext));
        // Also refreshes the spacing used by calculatePageLines and drawPageContent.
        mLineSpacingSize = FontUtil.getReadLineSpace(getContext());

		return sp;
	}
	
	@Override
	protected void init() {
		// Horizontal centre used when the chapter title is drawn on a chapter's first page.
		halfScreenWidth = mWidth / 2;
		if(mTextSelectHandler != null){
			mTextSelectHandler.setRectOffset(0, 0);
		}
	}
	
	@Override
	protected void release() {
		contentList.clear();
	}
	
	private int halfScreenWidth;
	
	@Override
	protected void onDraw(Canvas canvas) {
		boolean hasSelect = false;
		if(mTextSelectHandler != null){
			hasSelect = mTextSelectHandler.isSelect();
		}
		// While text is selected, page animation stops and the page is drawn into a reused
		// offscreen bitmap. That bitmap goes to the handler's post-draw step and is then copied to
		// the screen. Otherwise the bitmap is released and the base view draws.
		if(hasSelect){
			stopAnim();
			if(mCacheBitmap == null){
				mCacheBitmap = Bitmap.createBitmap(pageWidth, pageHight, Bitmap.Config.RGB_565);
				mCacheBitmapCanvas = new Canvas(mCacheBitmap);
			}
			mCacheBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawPageContent(mCacheBitmapCanvas, getCurrentPage(), mCacheBitmap);
			canvas.drawBitmap(mCacheBitmap, 0, 0, null);
		}else{
			mCacheBitmap = null;
			mCacheBitmapCanvas = null;
			super.onDraw(canvas);
		}
	}
		
	/**
	 * The handler must be non-null, as it is wired at once. It sees the page as a 0-based index,
	 * and each getData call returns the builder in use at that moment, so a builder replaced by
	 * setPageData is picked up.
	 */
	public void setTextSelectHandler(AbsTextSelectHandler handler){
		mTextSelectHandler = handler;
		mTextSelectHandler.setViewInformer(new AbsTextSelectHandler.IViewInformer() {
		
			@Override
			public void reLoadView() {
                reLoadData();
			}
		
			@Override
			public int getCurrentPage() {
			    return BookTextView.this.getCurrentPage()-1;
			}
		
			@Override
			public StringBuilder getData() {
			    return bookTextString;
			}

			@Override
			public void onInvalidate() {
				postInvalidate();
			}

			@Override
			public void reDrawPage() {
				clearCache();
			}
		});
	}

	@Override
	protected void drawPageContent(Canvas canvas, int curPage) {
		drawPageContent(canvas, curPage, null);
	}
	
	/**
	 * Draws the header title (not on page 1, where the body shows it), the current/total footer,
	 * then the page's rows. cacheBitmap is non-null only on onDraw's selection path.
	 */
	private void drawPageContent(Canvas canvas, int curPage, Bitmap cacheBitmap) {
		canvas.save();
		
		LogUtil.v(TAG, "draw page header and footer");
		
		int marginTop = pageHeaderHeight;
		
		/* 绘制页头 */
		int paddingTop = PADDING_TOP;
		int paddingRight = PADDING_RIGHT;
		int paddingLeft = PADDING_LEFT;
		// 设置画笔
		textPaint.reset();
		textPaint.setColor(textColor);
		textPaint.setTextSize(DimensionsUtil.DIPToPX(14));
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(mTypeface);
		// 计算Baseline
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		int baseLine;
		
		// 绘制标题
		baseLine = marginTop - paddingTop;
		if (curPage != 1) {
			// 绘制左边
			canvas.drawText(dealBookTitle(textPaint, chapterName), paddingLeft,
					baseLine, textPaint);
		}
		// 绘制当前页
		baseLine = mHeight - paddingRight - fm.bottom;
		// 取总页数
		int bookPageCount = mPageNums;
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(String.valueOf(curPage) + "/" + bookPageCount, paddingRight, baseLine, textPaint);
		
		canvas.restore();
		
		
		
		LogUtil.v(TAG, "draw page content");
		
		/* 绘制页内容 */
		String text = bookTextString.toString();
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(this.textSize);
		textPaint.setColor(this.textColor);
		textPaint.setTypeface(this.mTypeface);
		Paint.FontMetricsInt mPaintFontMetrics = this.textPaint.getFontMetricsInt();
		// FontMetrics top is negative and bottom positive, so this is minus the font height, and
		// the first baseline lands one font height below the header.
		int lineHeight = (int) (mPaintFontMetrics.top - mPaintFontMetrics.bottom);
		
		paddingTop =  lineHeight;
		paddingLeft = PADDING_LEFT;
		float contentBaseLine = marginTop - paddingTop;
		//当前绘制页的索引（从0开始）
		int drawIndexStart = curPage - 1;
		//当前绘制页文字的第一行
		int entTextLine = drawIndexStart * pageLines;
		//当前绘制页文字的最后一行
		int endLineIndex = entTextLine + pageLines;
		// The last page may hold fewer rows.
		if(endLineIndex > contentList.size()) {
			endLineIndex = contentList.size();
		}
		if(mTextSelectHandler != null){
			mTextSelectHandler.preDrawSelectText(textPaint, drawIndexStart);
		}
		//绘制本页文字到画布
		canvas.save();
		for(int i = entTextLine; i < endLineIndex; i++) {
			Line gLine = contentList.get(i);
			// Each row advances by spacing, then by text height plus spacing, the same row height
			// calculatePageLines divides by.
			contentBaseLine += mLineSpacingSize;
			if (gLine.endIndex != -1) {
				if(mTextSelectHandler != null){
					mTextSelectHandler.drawSelectText(canvas, text, gLine.startIndex, gLine.endIndex, paddingLeft, (int) contentBaseLine, textPaint, textWidth, this);
				}
				else {
					canvas.drawText(text, gLine.startIndex, gLine.endIndex + 1, paddingLeft, contentBaseLine, textPaint);
				}
			} else {
				// Only on a chapter's first page do the top placeholder rows carry the chapter
				// title. It is drawn once, at row 4, raised by one text height plus spacing above
				// that row's baseline.
				if (drawIndexStart == 0 && i <= 6) {//章节开始空几行
					if (4 == i) {
						float titleBaseLine = contentBaseLine - mTextHeight - mLineSpacingSize;//添加章节名称
						int max = mWidth - PADDING_LEFT - PADDING_RIGHT;
						TextDrawUtil.drawBookTitleForFirstPageOfChapter(canvas, chapterName, halfScreenWidth, titleBaseLine, textPaint, max, pageWidth, mTextHeight);
					}
				}
			}
			
			contentBaseLine += mTextHeight + mLineSpacingSize;
		}
		canvas.restore();
		
		if(mTextSelectHandler != null){
			mTextSelectHandler.postDrawSelectText(canvas, textPaint, cacheBitmap);
		}
	}

	@Override
	public void drawTextContent(Canvas canvas, String text, int start, int end, int x, int y, Paint paint, HashMap<Integer, RectF> mSelectorRect) {
		TextDrawUtil.drawText(canvas, text, start, end, x, y, paint, mSelectorRect);
	}

	/**
	 * Rectangle of one row of text for selection, widened out to mRightX by fillRemainingWidth.
	 */
	@Override
	public TextDrawUtil.TextRowRect computeTextRect(String text, int start, int end, int x, int y, Paint paint, int mRightX) {
		TextDrawUtil.TextRowRect rect = TextDrawUtil.getTextRowRect(text, start, end,x, y, paint);
		TextDrawUtil.fillRemainingWidth(text, start, end, x, y, mRightX, rect);
		return rect;
	}

	@Override
	public boolean preferPictureCache() {
		return false;
	}
}
