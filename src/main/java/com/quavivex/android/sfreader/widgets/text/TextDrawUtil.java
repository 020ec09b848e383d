/*
 * Measures, positions and draws page text one character at a time. measureText sums per-character
 * widths from a static cache. getTextRowRect uses it to build one rectangle per character of a
 * row, fillRemainingWidth spreads a row's small leftover width across those rectangles, and
 * drawText paints each character at its rectangle's left edge. The title helpers break a heading
 * into lines through a TextView and draw at most two of them. BookRectInfo keeps the rectangles
 * for the current page and its neighbours.
 */
package com.quavivex.android.sfreader.widgets.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavik.android.reader.ReaderApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class TextDrawUtil {
	
	/**
	 * OTHER_LETTER 类字符(如汉字)共用的缓存宽度
	 */
	private static int charactersWidth = -1;
	/**
	 * Text size the caches were filled at; measuring at a different size empties both caches.
	 */
	private static float oldTextSize = -1;
	/**
	 * Width cache for characters that are not OTHER_LETTER, keyed by char.
	 */
	private static HashMap<Character, Integer> charWidths = new HashMap<Character, Integer>();
	
	/**
	 * 获得一段文本的位置信息
	 * @param row 段落文本
	 * @param textStart 起始位移
	 * @param textEnd 结束位移
	 * @param xOffset 每行偏离起始x位移
	 * @param yFocus 每行起始y位移
	 * @param paint 要绘制此文本所用的画笔
	 */
	public static TextRowRect getTextRowRect(String row, int textStart, int textEnd, float xOffset, float yFocus, Paint paint) {
		// Index of the first character given a full-width rectangle, or -1 if there is none.
		int visibleStart = -1;
		HashMap<Integer, RectF> rowRect = new HashMap<Integer, RectF>();
		//高度不变
		Rect targetHighRect = getTextHighRect(paint);
		
		//起始点在整个行中的位置
		Rect targetStartRect = new Rect();
		// Bounds of the whole run; textEnd is inclusive, hence the +1.
		paint.getTextBounds(row, textStart, textEnd + 1, targetStartRect);
		
		for (int i = textStart; i <= textEnd; i++) {
			Rect textRect = new Rect();
			int xoff = (int) xOffset;
			int count = measureText(row, i, i + 1, paint);
			paint.getTextBounds(row, i, i + 1, textRect);
			
			//起始点所在的x位置,加上每行的偏移
			int targetStart = xoff + measureText(row, textStart, i , paint);
			// A zero-width glyph lying left of the run's start bounds gets a zero-width rectangle
			// at that start. Any other character spans its cached advance width, with top and
			// bottom taken from the font metrics.
			if((targetStartRect.left + xoff) > (textRect.left + targetStart) && textRect.width() == 0){
				textRect.set(targetStartRect.left, targetHighRect.top, targetStartRect.left, targetHighRect.bottom);
			}else{
				if(visibleStart == -1){
					visibleStart = i;
				}
				textRect.set(0, targetHighRect.top, count, targetHighRect.bottom);
			}
			// Moves the baseline-relative rectangle to the row's y and to the computed x.
			textRect.offset(targetStart, (int)yFocus);
			rowRect.put(i, new RectF(textRect));
		}
		// The width of two W glyphs becomes the slack limit that fillRemainingWidth checks.
		return new TextRowRect(rowRect, visibleStart, (int)paint.measureText("WW"));
	}
	
	
	public static void clearCharWidth(){
		if(charWidths == null){
			return;
		}
		charWidths.clear();
	}
	
	/**
	 * 高效测量文字宽度
	 */
	public static int measureText(String str, int s, int e, Paint paint){
		int temp = 0;
		// Any negative index, reversed range or end past the string sets the sign bit of the OR,
		// so such ranges measure as 0.
		if(charWidths == null || 
				(s | e | (e - s) | (str.length() - e)) < 0){
			return 0;
		}
		// Only a change in text size resets the caches; clearCharWidth resets them on demand.
		if(oldTextSize != paint.getTextSize()){
			oldTextSize = paint.getTextSize();
			charactersWidth = -1;
			charWidths.clear();
		}
		
		Integer tempW = -1;
		char c;
		for (int i = s; i < e; i++) {
			c = str.charAt(i);
			// All OTHER_LETTER characters, such as CJK ideographs, share the width of the first
			// one measured.
			if(Character.getType(c) == Character.OTHER_LETTER){
				if(charactersWidth == -1){
					charactersWidth = (int) paint.measureText(String.valueOf(c));
				}
				temp += charactersWidth;
				continue;
			}
			tempW = charWidths.get(c);
			if(tempW == null){
				// Widths are truncated to int per character, so a sum can fall short of measuring
				// the whole string at once.
				tempW = (int) paint.measureText(String.valueOf(c));
				charWidths.put(c, tempW);
			}
			temp += tempW;
		}
		return temp;
	}
	
	/**
	 * 补齐段落行占据的宽度
	 * @param text 段落文本
	 * @param textStart 起始位移
	 * @param textEnd 结束位移
	 * @param xOffset 每行偏离起始x位移
	 * @param yFocus 每行起始y位移
	 * @param rowWidth 整行宽度
	 */
	public static void fillRemainingWidth(String text, int textStart, int textEnd, float xOffset, float yFocus, int rowWidth, TextRowRect rowRects){
		// Skips a row that ends at the last character of the text.
		if(rowRects == null || text.length() == textEnd + 1){
			return;
		}
		HashMap<Integer, RectF> _rowRect = rowRects.rowRect;
		if(_rowRect == null){
			return;
		}
		int _start = rowRects.textStart;
		int count = textEnd - _start;
		char end = text.charAt(textEnd);
		// Also skips rows that end in a line or paragraph break, rows whose visible part is a
		// single character, and rows with no visible character.
		if(count == 0 || end == '\n' || end == '\u2029' || _start == -1){
			return;
		}
		RectF lastRect = _rowRect.get(textEnd);
		// Leftover width between the last character's right edge and the row's edge at rowWidth
		// plus xOffset.
		float space = rowWidth - lastRect.right + xOffset;
		// Rows with more slack than two W glyphs are not stretched.
		if(space > rowRects.charWidth){
			return;
		}
		
		// Example: 12 px of slack over a count of 3 gives a distance of 4. The characters move by
		// 0, 4 and 8 and each widens by 4, and the last character moves by 12, so its right edge
		// meets the row edge.
		float distance = space / count;
		
		int pos = 0;
		while(distance > 0 && _start < textEnd){
			// After the first position, a missing rectangle leaves pos unchanged, so the
			// characters after it keep their offsets.
			RectF rect = _rowRect.get(_start);
			if(rect != null)
				rect.set(rect.left + (pos * distance),
						rect.top, rect.right + ((pos + 1) * distance),
						rect.bottom);
			else if(pos > 0)
				pos--;
			pos++;
			_start++;
		}
		
		lastRect = _rowRect.get(textEnd);
		if(lastRect != null)
			lastRect.set(lastRect.left + (count * distance),
					lastRect.top, lastRect.right + (count * distance),
					lastRect.bottom);
	}
	
	/**
	 * 只是测量高度
	 */
	public static Rect getTextHighRect(Paint paint){
		Rect rect = new Rect();
		// Left and right stay 0; top and bottom are the font metrics relative to the baseline,
		// with top above it as a negative value.
		rect.set(rect.left, paint.getFontMetricsInt().top, rect.right, paint.getFontMetricsInt().bottom);
		
		return rect;
	}
	
	/**
	 * 逐个字渲染
	 */
	public static void drawText(Canvas canvas, String text, int start, int end, float x, float y, Paint paint, int color, HashMap<Integer, RectF> rect){
		// Each character is drawn on baseline y at the left edge stored for its index; indices
		// with no rectangle are skipped.
		if(rect == null || canvas == null || paint == null || text == null){
			return;
		}
		int temp = paint.getColor();
		paint.setColor(color);
		for (int i = start; i < end; i++) {
			RectF rectT = rect.get(i);
			if(rectT != null)
			canvas.drawText(text, i, i + 1, rectT.left, y, paint);
		}
		
		// The end index is inclusive, but a trailing line or paragraph break is not drawn; the
		// paint's colour is restored on both paths.
		char lastChar = text.charAt(end);
		if((lastChar == '\n' || lastChar == '\u2029')){
			paint.setColor(temp);
			return;
		}
		
		RectF rectT = rect.get(end);
		if(rectT != null)
		canvas.drawText(text, end, end + 1, rectT.left, y, paint);
		
		paint.setColor(temp);
	}
	
	/**
	 * 逐个字渲染
	 */
	public static void drawText(Canvas canvas, String text, int start, int end, float x, float y, Paint paint, HashMap<Integer, RectF> rect){
		// Draws in the paint's current colour.
		int color = paint.getColor();
		drawText(canvas, text, start, end, x, y, paint, color, rect);
	}
	
	/**
	 * 装载时的标题渲染,只显示部分以及省略号
	 */
	public static int drawBookTitleForLoading(Canvas canvas, String text, float x, float y, Paint paint,
			int contentWidth, int startHeight, int sizePX){
		if(TextUtils.isEmpty(text)){
			return (int)y;
		}
		// Scales of the paint's size, tried largest first. The first that fits the title in two
		// lines is used; otherwise the last, 1.1, is kept.
		float[] list = {1.5f, 1.3f, 1.1f};
		float textSize = paint.getTextSize();
		boolean isBlance = paint.isFakeBoldText();
		Typeface tf = paint.getTypeface();
		
		// The TextView, set to contentWidth, only breaks the title into lines and is never shown.
		TextView tView = new TextView(ReaderApp.getInstance().getContext());
		tView.setText(text);
		tView.setWidth(contentWidth);
		for(int i = 0; i < list.length; i++){
			tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize() * list[i]);
			tView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if(tView.getLineCount() <= 2){
				break;
			}
		}
		// A title of two or more lines starts sizePX higher.
		y = tView.getLineCount() > 1 ? (y - sizePX) : y;
		int lineCount = tView.getLineCount();
		
		// The paint takes the chosen size, bold and the default typeface, and is centred on x.
		// Size, bold and typeface are restored at the end, and alignment is set back to left.
		paint.setTextSize(tView.getTextSize());
		paint.setFakeBoldText(true);
		paint.setTypeface(Typeface.DEFAULT);
		
		paint.setTextAlign(Paint.Align.CENTER);
		for(int i = 0; i < lineCount; i++){
			if(i >= 2){
				break;
			}
			int trueStart = tView.getLayout().getLineStart(i);
			int trueEnd = tView.getLayout().getLineEnd(i);
			
			// With more than two lines, the second line loses trailing characters until their
			// width reaches that of "...", which is then appended. For example, if "..." is 12 px
			// wide and each character is 10 px, two characters are dropped.
			if(i == 1 && lineCount > 2){//只显示2行并且最后加上省略号
				float width = paint.measureText("...");
				float temp = 0;
				for(int j = trueEnd - 1; j >= trueStart; j--){
					temp += paint.measureText(String.valueOf(text.charAt(j)));
					trueEnd--;
					if(temp >= width){
						text = text.substring(0, trueEnd) + "...";
						trueEnd = text.length();
						break;
					}
				}
			}
			canvas.drawText(text, trueStart, trueEnd, x, y, paint);
			// Each line moves y down by the TextView's line height, so the returned y lies below
			// the last line drawn.
			y += tView.getLineHeight();
		}
		paint.setFakeBoldText(isBlance);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(tf);
		return (int)y;
	}
	
	/**
	 * 章节第1页的标题渲染, 最多显示2行加省略号,以及一根标题分割线
	 */
	public static int drawBookTitleForFirstPageOfChapter(Canvas canvas, String text, float x, float y, Paint paint,
			int contentWidth, int width, int startHeight){
		if(TextUtils.isEmpty(text)){
			return (int)y;
		}
		// Picks the size as drawBookTitleForLoading does, but leaves typeface and alignment as
		// they are while drawing.
		float[] list = {1.5f, 1.3f, 1.1f};
		float textSize = paint.getTextSize();
		boolean isBlance = paint.isFakeBoldText();
		
		TextView tView = new TextView(ReaderApp.getInstance().getContext());
		tView.setText(text);
		tView.setWidth(contentWidth);
		for(int i = 0; i < list.length; i++){
			tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize() * list[i]);
			tView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if(tView.getLineCount() <= 2){
				break;
			}
		}
		// A title of two or more lines starts startHeight higher.
		y = tView.getLineCount() > 1 ? (y - startHeight) : y;
		int lineCount = tView.getLineCount();
		
		paint.setTextSize(tView.getTextSize());
		paint.setFakeBoldText(true);
		
		for(int i = 0; i < lineCount; i++){
			if(i >= 2){
				break;
			}
			int trueStart = tView.getLayout().getLineStart(i);
			int trueEnd = tView.getLayout().getLineEnd(i);
			
			if(i == 1 && lineCount > 2){//只显示2行并且最后加上省略号
				float _width = paint.measureText("...");
				float temp = 0;
				for(int j = trueEnd - 1; j >= trueStart; j--){
					temp += paint.measureText(String.valueOf(text.charAt(j)));
					trueEnd--;
					if(temp >= _width){
						text = text.substring(0, trueEnd) + "...";
						trueEnd = text.length();
						break;
					}
				}
			}
			// Lines start at the margin that centres contentWidth within width, drawn with the
			// paint's current alignment.
			canvas.drawText(text, trueStart, trueEnd, (width - contentWidth) / 2, y, paint);
			y += tView.getLineHeight();
		}
		
		float o = paint.getStrokeWidth();
		// Draws a 4 px rule across contentWidth, half the enlarged text size above the y that is
		// returned.
		paint.setStrokeWidth(4);
		int start = (width - contentWidth) / 2;
		canvas.drawLine(start, y - paint.getTextSize() / 2, start + contentWidth, y - paint.getTextSize() / 2, paint);
		
		// Bold, size and stroke width are restored, and alignment is set to left.
		paint.setFakeBoldText(isBlance);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStrokeWidth(o);
		return (int)y;
	}
	
	/**
	 * Result of getTextRowRect: rectangles keyed by character index, the first visible index and
	 * the slack limit.
	 */
	public static class TextRowRect{
		/**
		 * 每个字的位置信息
		 */
		public HashMap<Integer, RectF> rowRect = new HashMap<Integer, RectF>();
		/**
		 * 段落文本的开始范围
		 */
		public int textStart = -1;
		
		/**
		 * 补齐行宽时允许的最大剩余宽度
		 */
		public int charWidth;
		
		public TextRowRect(HashMap<Integer, RectF> rect, int vs, int cw){
			rowRect = rect;
			textStart = vs;
			charWidth = cw;
		}
	}
	
	/**
	 * Keeps per-character rectangles for a small window of pages, keyed by page and then by
	 * character index; most methods act on the current page.
	 */
	public static class BookRectInfo{
		/**
		 * 所有页的位置信息
		 */
		private HashMap<Integer, HashMap<Integer, RectF>> mTextRect = new HashMap<Integer, HashMap<Integer,RectF>>();
		private int mCurrentPage = 0;
		
		public BookRectInfo(){
		}
		
		public boolean hasExists(int page){
			return mTextRect.get(page) != null;
		}
		
		/**
		 * Prunes every page more than one away from the new current page, so at page 5 only pages
		 * 4, 5 and 6 stay. Returns whether the current page already had rectangles.
		 */
		public boolean setCurrentPage(int page){
			mCurrentPage = page;
			boolean temp = hasExists(mCurrentPage);
			//删除与当前页相距超过1页的页信息
			ArrayList<Integer> rmKeys = new ArrayList<Integer>();
			int k;
			// Keys are collected first and removed afterwards, because removing from the HashMap
			// while iterating its key set would throw ConcurrentModificationException.
			for(Iterator<Integer> it = mTextRect.keySet().iterator(); it.hasNext(); ){
				k = it.next();
				if(Math.abs(k - mCurrentPage) > 1){
					rmKeys.add(k);
				}
			}
			for(Iterator<Integer> it = rmKeys.iterator(); it.hasNext(); ){
				mTextRect.remove(it.next());
			}
			return temp;
		}
		
		public void clear(){
			// Each page's map is emptied before being dropped, so a map a caller got earlier from
			// getMap is seen empty too.
			for(Entry<Integer, HashMap<Integer, RectF>> e : mTextRect.entrySet()){
				e.getValue().clear();
			}
			mTextRect.clear();
		}
		
		public HashMap<Integer, RectF> getMap(){
			return mTextRect.get(mCurrentPage);
		}
		
		public Rect get(int index){
			return toRect(getF(index));
		}
		
		public RectF getF(int index){
			return getF(index, mCurrentPage);
		}
		
		public RectF getF(int index, int page){
			HashMap<Integer, RectF> hashMap = mTextRect.get(page);
			return hashMap != null ? hashMap.get(index) : null;
		}
		
		public void put(HashMap<Integer, RectF> textRect){
			if(textRect == null){
				return;
			}
			// Merges into the current page's map, creating it on first use; an entry with an index
			// already present replaces the old one.
			HashMap<Integer, RectF> hashMap = mTextRect.get(mCurrentPage);
			if(hashMap == null){
				hashMap = new HashMap<Integer, RectF>();
				mTextRect.put(mCurrentPage, hashMap);
			}
			hashMap.putAll(textRect);
		}
		
		public Set<Entry<Integer, RectF>> entrySet(){
			return entrySet(mCurrentPage);
		}
		
		public Set<Entry<Integer, RectF>> entrySet(int page){
			// An absent page yields a new empty set, while a present page returns the live entry
			// set of its map.
			Set<Entry<Integer, RectF>> set = new HashSet<Entry<Integer,RectF>> ();
			HashMap<Integer, RectF> hashMap = mTextRect.get(page);
			return hashMap != null ? hashMap.entrySet() : set;
		}
		
		private Rect toRect(RectF _f){
			if(_f == null){
				return null;
			}
			// The casts truncate toward zero rather than round.
			return new Rect((int)_f.left, (int)_f.top, (int)_f.right, (int)_f.bottom);
		}
	}
}
