/*
 * Holds one image placed on a page: its URL, its size, its top-left position and the rectangle
 * derived for drawing it. setDrawArea reads the stored position, so setPosition must come first;
 * getDrawArea returns null until setDrawArea is called.
 */
package com.norsavik.android.reader.readerview.element;

import android.graphics.Point;
import android.graphics.Rect;

public class BookImageData implements BookData{
    private String imgUrl; // 图片地址
    private int width;
    private int height; // 高度
    private Point position; // 位置
    private Rect drawArea;

    public BookImageData(String imgUrl, int w, int h){
        this.imgUrl = imgUrl;
        this.width = w;
        this.height = h;
        position = new Point();
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y){
        position.set(x,y);
    }

    public Point getPosition() {
        return position;
    }

    /**
     * Position (40,100) with width 600, height 300 and offsetX 20 gives Rect(60,100,660,400).
     */
    public void setDrawArea(int width , int textHeight,int offsetX){
        int x = position.x;
        int y = position.y;
        drawArea = new Rect(x + offsetX, y,
                x + offsetX + width, y + textHeight);
    }

    public Rect getDrawArea() {
        return drawArea;
    }
}
