/*
 * Callbacks from the reader view to its host; BookReaderView fires onBookViewCenterClick on center
 * taps and onBookPageChanged after page turns.
 */
package com.norsavik.android.reader.readerview.bookreader;

public interface OnBookViewListener {
    /**
     * 弹出note pop
     */
    void onNotePopOpen(int noteId);

    /**
     * 选择器是否可见
     */
    void onSelectorVisible(boolean isVisible);
    /**
     * book center click
     */
    void onBookViewCenterClick();

    /**
     * 书籍页面变化
     */
    void onBookPageChanged(int pageIndex);
}
