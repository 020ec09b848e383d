package com.norsavik.android.reader.readerview.element;

/**
 * A text run of the chapter: [startPos, endPos) are offsets in the chapter content.
 */
public class BookTextData implements BookData {
    int startPos;
    int endPos;

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }
}
