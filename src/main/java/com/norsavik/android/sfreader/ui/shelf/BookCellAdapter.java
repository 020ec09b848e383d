/*
 * Supplies cell views for a CellLayout by reusing a passed view or inflating a new one, then
 * tagging it with the tag held at that position.
 */
package com.norsavik.android.sfreader.ui.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class BookCellAdapter {

    private CellLayout mCellLayout;
    private LayoutInflater mInflater;

    public BookCellAdapter(Context context, CellLayout cellLayout) {
        mInflater = LayoutInflater.from(context);
        mCellLayout = cellLayout;
    }

    public View getView(View convertView, int pos) {
        if (convertView == null) {
            convertView = mInflater.inflate(2130903362, null);
        }

        CellLayout.ViewHolder vh = (CellLayout.ViewHolder) getItem(pos);
        // The click and long-click handlers in CellLayout read this tag to decide which action to
        // send or whether a drag may start.
        convertView.setTag(vh.tag);

        return convertView;
    }

    private Object getItem(int pos) {
        return mCellLayout.getCell(pos);
    }
}
