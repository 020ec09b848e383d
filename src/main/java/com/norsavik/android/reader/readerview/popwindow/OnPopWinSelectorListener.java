/*
 * Callbacks to open the popup in selection, edit or note mode at a point, or close it.
 */
package com.norsavik.android.reader.readerview.popwindow;

public interface OnPopWinSelectorListener {
    void onOpenDigestsView(float x, float y);
    void onOpenEditView(float x, float y);
    void onOpenNoteView(float x, float y);
    void onCloseView();
}
