/*
 * Draws one line of body text, each character at its own rectangle, and paints digest highlights
 * under it. getCharArea measures each character from the line's position. If the line does not end
 * a paragraph, it spreads the leftover width evenly across the gaps so the line is justified.
 * drawWithDigests fills the part of each overlapping digest that falls on this line, underlines it
 * when the digest has a message, and adds a tip icon on the line where that digest ends. Every
 * line is textHeight tall plus lineExtraSpace above and below.
 */
package com.norsavik.android.reader.readerview.element;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ReaderApp;
import com.norsavik.android.reader.readerview.ReaderSettingParams;
import com.norsavik.android.reader.readerview.ResElement;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;

import java.lang.ref.SoftReference;
import java.util.List;

public class BookLineElement extends ResElement {
    private BookSettingParams bookSettingParams;
    private TextPaint paint;
    private String lineText;
    private int textHeight;
    private int lineExtraSpace;
    private Paint digestPaint;

    private Rect tipSrcRect;
    private Rect tipDstRect;
    private SoftReference<Bitmap> tipIcon;

    public BookLineElement(BookSettingParams bookSettingParams) {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        digestPaint = new Paint();
        digestPaint.setAntiAlias(true);
        digestPaint.setStrokeWidth(2f);
        tipSrcRect = new Rect();
        tipDstRect = new Rect();
        update(bookSettingParams);
    }

    @Override
    public void update(ReaderSettingParams readerSettingParams) {
        bookSettingParams = (BookSettingParams) readerSettingParams;
        paint.setTextSize(bookSettingParams.getTextSize());
        digestPaint.setTextSize(bookSettingParams.getTextSize());
        paint.setColor(bookSettingParams.getTextColor());
        lineExtraSpace = bookSettingParams.getLineExtraSpace();
        textHeight = getTextHeight(paint);
    }

    public float getExtraWidth(boolean isFirstLine) {
        // The first-line indent is the width of two ideographic spaces.
        return isFirstLine ? paint.measureText("　　") : 0;
    }

    public void setLineText(String text) {
        lineText = text;
    }

    @Override
    public int getHeight() {
        return lineExtraSpace * 2 + textHeight;
    }

    private int getWidth() {
        return bookSettingParams.pageWidth - bookSettingParams.paddingLeft - bookSettingParams.paddingRight;
    }

    public Paint getPaint() {
        return paint;
    }

    public void draw(Canvas canvas, SparseArray<Rect> rectMap) {
        canvas.save();
        // Character i is drawn at the i-th rectangle. SparseArray keeps its keys in ascending
        // order, and the keys are startPos plus i, so the order matches lineText.
        char lineChars[] = lineText.toCharArray();
        for (int i = 0; i < rectMap.size(); i++) {
            canvas.drawText(String.valueOf(lineChars[i]), rectMap.valueAt(i).left, rectMap.valueAt(i).top + getTextBaseLine(paint), paint);
        }
        canvas.restore();
    }

    public void drawWithDigests(Canvas canvas, BookLineData book, List<BookDigests> digestsList) {
        for (BookDigests digest : digestsList) {
            if (digest == null)
                continue;
            if ((book.getEndPos() > digest.getPosition())
                    && book.getStartPos() < digest.getPosition() + digest.getCount()) {

                int digestColor = digest.getBGColor();
                Rect digestArea = new Rect();

                int digestStart = digest.getPosition();
                int start = book.getStartPos();
                if (digestStart > start)
                    start = digestStart;
                int digestEnd = digest.getPosition() + digest.getCount();
                int end = book.getEndPos();
                if (digestEnd < end)
                    end = digestEnd;

                digestArea.left = book.getCharArea().get(start).left;
                // end is exclusive, so the highlight runs to the right edge of character end - 1.
                digestArea.right = book.getCharArea().get(end - 1).right;
                digestArea.top = getY() + lineExtraSpace;
                digestArea.bottom = getY() + getTextHeight(digestPaint) + lineExtraSpace;
                digestPaint.setColor(digestColor);
                canvas.drawRect(digestArea, digestPaint);
                if (!TextUtils.isEmpty(digest.getMsg())) {
                    canvas.drawLine(digestArea.left, digestArea.bottom, digestArea.right, digestArea.bottom, paint);
                }


                // The tip is drawn only on the line where the digest ends; in the example above,
                // digestEnd 140 is past 130, so this line gets none.
                if (digestEnd <= end) {
                    if (!TextUtils.isEmpty(digest.getMsg())) {
                        drawCommentTipBitmap(canvas, digestArea, digest);
                    }
                }
            }
        }
        // Text is drawn after the highlights so the glyphs stay on top.
        setLineText(book.getContent());
        draw(canvas, book.getCharArea());

    }

    private void drawCommentTipBitmap(Canvas canvas, Rect digestArea, BookDigests digest) {
        Bitmap bitmap = null;
        if (tipIcon != null) {
            bitmap = tipIcon.get();
        }
        if (bitmap == null) {
            Resources res = ReaderApp.getInstance().getContext().getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // Decoded as RGB_565 and kept softly; tipSrcRect is set again on each decode.
            bitmap = BitmapFactory.decodeResource(res, R.drawable.btn_bijibiaoji_normal, options);
            tipSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            tipIcon = new SoftReference<Bitmap>(bitmap);
        }

        // With textHeight 40 the icon is 30 high and is moved up and left by 10; a 48x36 bitmap
        // becomes 40 wide. It is anchored at the highlight's bottom-right corner.
        int destBitmapHeight = textHeight * 3 / 4;
        int destBitmapWidth = destBitmapHeight * bitmap.getWidth() / bitmap.getHeight();

        int xOffset = destBitmapHeight / 3;
        int yOffset = destBitmapHeight / 3;
        tipDstRect.set(digestArea.right, digestArea.bottom,
                digestArea.right + destBitmapWidth, digestArea.bottom + destBitmapHeight);
        tipDstRect.offset(-xOffset, -yOffset);
        canvas.drawBitmap(bitmap, tipSrcRect, tipDstRect, paint);
        digest.setTipArea(tipDstRect);
    }

    public Rect getLineArea(BookLineData book) {
        // Spans from the line's position to the right padding edge and is one line height tall.
        return new Rect(book.getPosition().x,
                book.getPosition().y,
                bookSettingParams.pageWidth - bookSettingParams.paddingRight,
                book.getPosition().y + getHeight());
    }

    public SparseArray<Rect> getCharArea(BookLineData book) {
        SparseArray<Rect> rectMap = new SparseArray<Rect>();
        char[] chars = book.getContent().toCharArray();

        // An empty line yields an empty map.
        if (chars.length <= 0)
            return rectMap;

        int startX = book.getPosition().x;
        int startY = book.getPosition().y;
        for (int i = 0; i < chars.length; i++) {
            int charLen = (int) paint.measureText(chars, i, 1);
            int endX = charLen + startX;
            Rect rect = new Rect(startX, startY + lineExtraSpace,
                    endX, startY + textHeight + lineExtraSpace);
            rectMap.put(book.startPos + i, rect);
            startX = endX;
        }

        // A single character is not stretched, which also keeps the divisor at least 1.
        if (!book.isEndPar() && rectMap.size() >= 2) {
            // The line is stretched until the last character's right edge reaches paddingLeft plus
            // the content width. With paddingLeft 40, width 600, measured text ending at 620 and
            // 21 characters, each gap grows by 1 and the last edge lands at 640; text wider than
            // that gives a negative offset and is squeezed.
            float offset = (getWidth() - startX + bookSettingParams.paddingLeft) * 1.0f / (rectMap.size() - 1) * 1.0f;
            for (int i = 1; i < rectMap.size(); i++) {
                Rect rect = rectMap.valueAt(i);
                rect.left = (int) (rect.left + i * offset);
                rect.right = (int) (rect.right + i * offset);
            }
        }
        return rectMap;
    }

    @Override
    public void destroy() {
        if (tipIcon != null) {
            tipIcon.clear();
        }
    }
}
