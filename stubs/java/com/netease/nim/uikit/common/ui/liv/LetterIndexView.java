package com.netease.nim.uikit.common.ui.liv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** A column of the letters A to Z and #; touching one scrolls the list to that letter's group. */
public class LetterIndexView extends View {
    public interface OnTouchingLetterChangedListener {
        void onHit(String letter);

        void onCancel();
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setNormalColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - h / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || getHeight() == 0) {
            return false;
        }
        int i = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / getHeight() * LETTERS.length)));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            listener.onCancel();
        } else {
            listener.onHit(LETTERS[i]);
        }
        return true;
    }

    /** Joins the index to a list whose group labels stand at the given positions. */
    public static class Index {
        private final ListView list;
        private final LetterIndexView view;
        private final TextView hint;
        private final ImageView fixed;
        private final Map<String, Integer> positions;

        public Index(ListView list, LetterIndexView view, TextView hint, ImageView fixed, Map<String, Integer> positions) {
            this.list = list;
            this.view = view;
            this.hint = hint;
            this.fixed = fixed;
            this.positions = positions;
        }

        public void show() {
            view.setVisibility(VISIBLE);
            view.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
                @Override
                public void onHit(String letter) {
                    hint.setText(letter);
                    hint.setVisibility(VISIBLE);
                    if (fixed != null) {
                        fixed.setVisibility(VISIBLE);
                    }
                    Integer position = positions.get(letter);
                    if (position != null) {
                        list.setSelection(position + list.getHeaderViewsCount());
                    }
                }

                @Override
                public void onCancel() {
                    hint.setVisibility(GONE);
                    if (fixed != null) {
                        fixed.setVisibility(GONE);
                    }
                }
            });
        }

        public void hide() {
            view.setVisibility(GONE);
            view.setOnTouchingLetterChangedListener(null);
        }
    }
}
