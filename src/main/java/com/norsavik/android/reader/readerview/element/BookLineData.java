/*
 * Describes one laid-out line of text. It holds the line's text, its start and end positions in
 * the text (through BookTextData), its top-left point, one rectangle per character and one for the
 * whole line, and whether it ends a paragraph. BookLineElement fills the rectangles and reads
 * isEndPar to decide whether to justify the line.
 */
package com.norsavik.android.reader.readerview.element;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

public class BookLineData extends BookTextData{
    private String content; // 行内容
    private Point position; // 位置
    /**
     * Keys are absolute text positions, startPos plus the index in the line, as
     * BookLineElement.getCharArea stores them.
     */
    private SparseArray<Rect> charArea; // 文字位置
    private Rect lineArea; // 行位置
    private boolean hasExtraSpace = false;
    /**
     * When true, the characters keep their natural widths and are not stretched across the line.
     */
    private boolean isEndPar = false;

    public BookLineData(String content, int startPos, int endPos){
        this.content = content;
        this.setStartPos(startPos);
        this.setEndPos(endPos);
        hasExtraSpace = false;
        position = new Point();
    }

    public String getContent() {
        return content;
    }

    public void setPosition(int x, int y){
        position.set(x,y);
    }

    public Point getPosition() {
        return position;
    }

    public SparseArray<Rect> getCharArea() {
        return charArea;
    }

    public void setCharArea(SparseArray<Rect> charArea) {
        this.charArea = charArea;
    }

    public Rect getLineArea() {
        return lineArea;
    }

    public void setLineArea(Rect lineArea) {
        this.lineArea = lineArea;
    }

    public void setHasExtraSpace(boolean hasExtraSpace) {
        this.hasExtraSpace = hasExtraSpace;
    }

    public boolean isEndPar() {
        return isEndPar;
    }

    public void setEndPar(boolean endPar) {
        isEndPar = endPar;
    }
}
