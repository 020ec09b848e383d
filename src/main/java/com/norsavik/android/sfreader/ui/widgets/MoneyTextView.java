/*
 * Sets text with every number drawn at 1.5 times the view's text size, while the surrounding words
 * keep their size.
 */
package com.norsavik.android.sfreader.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view for scores and counts: setMoneyText shows every number in the text larger than the
 * words around it.
 */
public class MoneyTextView extends AppCompatTextView {
    /**
     * Matches whole numbers and decimals: in "Score 12.5 of 100" it matches "12.5" and "100". In
     * "3." only the "3" matches, because a decimal point needs digits after it.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    public MoneyTextView(Context context) {
        super(context);
    }

    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoneyText(String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = NUMBER.matcher(text);
        while (matcher.find()) {
            // The spans are exclusive at both ends, so they do not stretch over text inserted next
            // to a number. Text with no digits gets no spans.
            spannable.setSpan(new RelativeSizeSpan(1.5f), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
    }
}
