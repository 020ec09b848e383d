package com.norsavik.android.sfreader.ui.shelf;

import android.view.LayoutInflater;
import android.view.View;

public class BookCellAdapter {

    private CellLayout mCellLayout;
    private LayoutInflater mInflater;

    /**
     * Inflates only when no convertView is given; pos must name an existing cell, or getItem
     * yields null.
     */
    public View getView(View convertView, int pos) {
        if (convertView == null) {
            convertView = mInflater.inflate(2130903362, null);
        }

        CellLayout.ViewHolder vh = (CellLayout.ViewHolder) getItem(pos);
        convertView.setTag(vh.tag);

        return convertView;
    }

    private Object getItem(int pos) {
        return mCellLayout.getCell(pos);
    }
}
