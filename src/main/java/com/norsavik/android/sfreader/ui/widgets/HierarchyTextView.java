/*
 * Shows a breadcrumb trail of named levels ("floors") joined by " > ", where every floor except
 * the last is a tappable link. Floors are kept in a SparseArray under keys 1..index, so index is
 * both the newest key and the floor count. addLastFloor and removeLastFloor push and pop floors,
 * and each change rebuilds the whole spanned text. Tapping an earlier floor first notifies the
 * OnFloorClickListener and then drops every floor after the tapped one.
 */
package com.norsavik.android.sfreader.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.norsavik.android.sfreader.R;

public class HierarchyTextView extends AppCompatTextView {
    private SparseArray<Floor> floorSparseArray;
    private String arrow = " > ";
    /**
     * Key of the newest floor, which is also the number of floors; 0 means the trail is empty.
     */
    private int index = 0;

    public HierarchyTextView(Context context) {
        this(context, null);
    }

    public HierarchyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HierarchyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        floorSparseArray = new SparseArray<>();
        setHorizontalScrollBarEnabled(true);
    }

    public static class Floor {
        /**
         * Character offset of this floor's name in the last built text; buildHierarchyText writes
         * it and then uses it to place the floor's span.
         */
        private int position;
        private String name;
        private Bundle bundle;

        public Floor(String name, int theme_id) {
            this.name = name;

            Bundle bundle = new Bundle();
            // The id passed to the constructor is kept only in this Bundle, under the key
            // "org_id", and can be read back through getBundle.
            bundle.putInt("org_id", theme_id);
            this.bundle = bundle;
        }

        public String getName() {
            return name;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }

    private OnFloorClickListener onFloorClickListener;

    public void setOnFloorClickListener(OnFloorClickListener onFloorClickListener) {
        this.onFloorClickListener = onFloorClickListener;
    }

    public void addLastFloor(Floor floor) {
        // Keys start at 1, so after three adds the floors sit under keys 1, 2 and 3 and index is
        // 3.
        index += 1;
        floorSparseArray.append(index, floor);
        buildHierarchyText();
    }

    public Floor getLastFloor() {
        // SparseArray.get returns null for a missing key, so this is null while the trail is
        // empty.
        return floorSparseArray.get(index);
    }

    public void removeLastFloor() {
        if (index <= 0) {
            return;
        }
        floorSparseArray.delete(index);
        index -= 1;
        buildHierarchyText();
    }

    private void removeFloor(int position) {
        if (position > index) {
            return;
        }
        // position is the 0-based place of the tapped floor, which sits under key position + 1, so
        // only keys above it are deleted. Example: with index 4, tapping position 1 deletes keys 4
        // and 3 and leaves index at 2.
        while (index > position + 1) {
            floorSparseArray.delete(index);
            index -= 1;
        }
        buildHierarchyText();
    }

    private void buildHierarchyText() {
        int size = floorSparseArray.size();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            Floor floor = floorSparseArray.valueAt(i);
            // Offsets example: the names "A", "BC" and "D" give "A > BC > D", with offsets 0, 4
            // and 9.
            floor.position = stringBuilder.length();
            stringBuilder.append(floor.getName());

            if (i != size - 1) {
                stringBuilder.append(arrow);
            }
        }

        SpannableString spannableString = new SpannableString(stringBuilder);

        for (int i = 0; i < size; i++) {
            final Floor floor = floorSparseArray.valueAt(i);

            final int position = i;
            if (i != size - 1) {
                // Only floors before the last get a link; in the example above the links cover
                // characters 0 to 1 and 4 to 6.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (onFloorClickListener != null) {
                            // The listener runs before the trail is cut, so getLastFloor inside
                            // the callback still returns the old last floor.
                            onFloorClickListener.onFloorClick(position, floor);
                        }

                        removeFloor(position);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Links are drawn in the paint's link color with no underline.
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                };
                spannableString.setSpan(clickableSpan, floor.position, floor.position + floor.name.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // This gray span runs from the start of the text to the start of the last name,
                // covering the earlier names and arrows; with a single floor it is empty.
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hierarchy_text_gray)), 0,
                        floor.position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(spannableString);
    }

    public boolean canBack() {
        // True while the trail holds zero or one floor.
        return index <= 1;
    }

    public interface OnFloorClickListener {
        void onFloorClick(int position, Floor floor);
    }

}
