/*
 * Draws the page footer: the page progress text at the left, and the system time followed by a
 * battery icon at the right. update() copies text size, color and line spacing from
 * BookSettingParams and sizes the battery icon to the text, so it has to run before draw(); the
 * constructor does this. setSystemTime and setBatteryLevel recompute rightLength, the distance
 * from the page's right edge to the start of the time text, which draw() uses to right-align it.
 * The icon is held softly and decoded again from drawable resources when it has been cleared.
 */
package com.norsavik.android.reader.readerview.element;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ReaderApp;
import com.norsavik.android.reader.readerview.ReaderSettingParams;
import com.norsavik.android.reader.readerview.ResElement;
import com.norsavik.android.reader.readerview.bookreader.BookSettingParams;

import java.lang.ref.SoftReference;

/**
 * 页脚元素绘制
 */
public class BookFooterElement extends ResElement {
    /**
     * Indexed directly by level, which setBatteryLevel limits to 0 through 10; entries 0 and 1
     * share the same drawable, so the 11 entries cover that range.
     */
    private final int[] batteryStatusResIds = {R.drawable.battery_level_1,
            R.drawable.battery_level_1,
            R.drawable.battery_level_2,
            R.drawable.battery_level_3,
            R.drawable.battery_level_4,
            R.drawable.battery_level_5,
            R.drawable.battery_level_6,
            R.drawable.battery_level_7,
            R.drawable.battery_level_8,
            R.drawable.battery_level_9,
            R.drawable.battery_level_10};

    private BookSettingParams bookSettingParams;
    private String time = "00:00";
    private String pageProgress = "0.00%";
    private Paint paint;
    private int level; //电池电量
    /**
     * Distance from the page's right edge to the icon's left edge: the scaled icon width plus the
     * right padding.
     */
    private int batteryLeftX;
    private int scaledWidth;
    private int scaledHeight;
    private float rightLength;
    private int textHeight;
    private int lineSpace;

    /**
     * The GC may clear this soft reference; getBattleBitmap decodes the icon again when that
     * happens.
     */
    private SoftReference<Bitmap> battleBitmap;
    private Rect bitmapSrc;
    private Rect bitmapDst;


    public BookFooterElement(BookSettingParams bookSettingParams) {
        paint = new Paint();
        paint.setAntiAlias(true);
        bitmapSrc = new Rect();
        bitmapDst = new Rect();
        // Starting level, so update() can decode an icon before any real level arrives; a later
        // setBatteryLevel(8) returns early and keeps this bitmap.
        level = 8;
        update(bookSettingParams);
    }

    @Override
    public int getHeight() {
        return textHeight + lineSpace;
    }

    @Override
    public void update(ReaderSettingParams readerSettingParams) {
        bookSettingParams = (BookSettingParams) readerSettingParams;
        paint.setTextSize(bookSettingParams.footTextSize);
        paint.setColor(bookSettingParams.footTextColor);
        lineSpace = bookSettingParams.footLineSpace;
        // Text metrics must be set before updateBatteryLevel, because the icon height is taken
        // from the paint's text baseline.
        textHeight = getTextHeight(paint);
        updateBatteryLevel();
        setSystemTime(time);
    }

    public void setProgress(int cur, int total) {
        // cur is zero-based, so cur 4 with total 20 shows "5/20".
        pageProgress = String.valueOf((cur + 1) + "/" + total);
    }

    public void setBatteryLevel(int newLevel) {
        // Values outside 0..10 would index past the resource table, so they are ignored.
        if (newLevel < 0 || newLevel > 10) {
            return;
        }

        if (level == newLevel) {
            return;
        }

        level = newLevel;

        Resources res = ReaderApp.getInstance().getContext().getResources();

        Bitmap battleBitmap = BitmapFactory.decodeResource(res, batteryStatusResIds[level]);
        this.battleBitmap = new SoftReference<Bitmap>(battleBitmap);
        updateBatteryLevel();
    }

    private void updateBatteryLevel() {
        // Scales the icon to the baseline height and keeps its aspect ratio; a 40x20 bitmap with
        // baseline 30 gives ratio 0.667 and a scaled width of 60.
        Bitmap battleBitmap = getBattleBitmap();

        int bitmapWidth = battleBitmap.getWidth();
        int bitmapHeight = battleBitmap.getHeight();
        scaledHeight = getTextBaseLine(paint);
        float ratio = bitmapHeight * 1.0f / scaledHeight * 1.0F;
        scaledWidth = (int) (bitmapWidth * 1.0f / ratio);

        batteryLeftX = scaledWidth + bookSettingParams.paddingRight;
        // Same formula as setSystemTime, so rightLength stays right when the icon width changes.
        rightLength = paint.measureText(time) + batteryLeftX + BookSettingParams.TIME_BATTERY_MARGIN;

        bitmapSrc.set(0, 0, bitmapWidth, bitmapHeight);


    }

    private Bitmap getBattleBitmap() {
        Bitmap battleBitmap = null;
        if (this.battleBitmap != null) {
            battleBitmap = this.battleBitmap.get();
        }
        if (battleBitmap == null) {
            battleBitmap = BitmapFactory.decodeResource(ReaderApp.getInstance().getContext().getResources(), batteryStatusResIds[level]);
            this.battleBitmap = new SoftReference(battleBitmap);
        }
        return battleBitmap;
    }

    public void setSystemTime(String time) {
        this.time = time;
        rightLength = paint.measureText(time) + scaledWidth + BookSettingParams.TIME_BATTERY_MARGIN + bookSettingParams.paddingRight;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(getX(), getY());
        //draw current page markers
        canvas.drawText(pageProgress, 0, getTextBaseLine(paint) + lineSpace, paint);
        //draw system time
        float timeX = bookSettingParams.pageWidth - getX() - rightLength;
        canvas.drawText(time, timeX, getTextBaseLine(paint) + lineSpace, paint);
        //draw battery power
        int bitmapDstLeft = bookSettingParams.pageWidth - batteryLeftX - getX();
        // Centers the icon vertically within the text band that starts below lineSpace.
        int bitmapDstTop = lineSpace + ((textHeight - scaledHeight) / 2);
        bitmapDst.set(bitmapDstLeft, bitmapDstTop, bitmapDstLeft + scaledWidth, bitmapDstTop + scaledHeight);

        //displays the battery power of the bitmap is in the middle
        canvas.drawBitmap(getBattleBitmap(), bitmapSrc, bitmapDst, paint);
        canvas.restore();
    }

    @Override
    public void destroy() {
        // Only the soft reference is cleared; a later draw() decodes the icon again.
        if (battleBitmap != null) {
            battleBitmap.clear();
        }
    }
}
