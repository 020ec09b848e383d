package com.norsavik.android.reader.readerview;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 绘制元素基类：位置 (x, y) 由页面布局设定，尺寸由设置参数决定。
 */
public abstract class ResElement {

    private int x;
    private int y;

    public abstract void update(ReaderSettingParams readerSettingParams);

    public abstract void destroy();

    public int getHeight() {
        return 0;
    }

    public void draw(Canvas canvas) {
    }

    /**
     * Height of one text line, ascent to descent.
     */
    protected int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Distance from the line top to the baseline.
     */
    protected int getTextBaseLine(Paint paint) {
        return (int) Math.ceil(-paint.getFontMetrics().ascent);
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
