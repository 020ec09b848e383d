/*
 * Shows a full-width confirmation sheet at the bottom of the screen for deleting a book's digests.
 * Callers store the digests and a listener through the setters before showing. Confirm hands the
 * stored digests to the listener, and both buttons close the dialog.
 */
package com.norsavik.android.reader.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.readerview.bean.BookDigests;

public class BookDataDeleteDialog extends Dialog {

    private Button cancelBtn;
    private Button confirmBtn;
    private TextView descTv;
    private BookDigests bookDigests;

    private OnBookDataDeleteListener onBookDataDeleteListener;

    /**
     * All views and click handlers are wired here in the constructor, so the setters can be called
     * at any time before the confirm button is tapped.
     */
    public BookDataDeleteDialog(Context context) {
        super(context, R.style.BookReaderDialog);
        View v = View.inflate(context, R.layout.dialog_bookdata_delete, null);
        setContentView(v);
        // Width matches the parent and height wraps the content. The gravity pins the window to
        // the bottom edge, and it slides in with the platform's input-method animation.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
        setCanceledOnTouchOutside(true);
        cancelBtn = (Button) findViewById(R.id.dialog_cancel);
        confirmBtn = (Button) findViewById(R.id.dialog_confirm);
        descTv = (TextView) findViewById(R.id.dialog_desc);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The callback fires only when both a listener and digests are set. Otherwise confirm acts
        // like cancel, and the dialog closes either way.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBookDataDeleteListener != null && bookDigests != null) {
                    onBookDataDeleteListener.onDigestsDeleteListener(bookDigests);
                }
                dismiss();
            }
        });
    }

    public void setBookDigests(BookDigests bookDigests) {
        this.bookDigests = bookDigests;
    }

    public void setOnBookDataDeleteListener(OnBookDataDeleteListener onBookDataDeleteListener) {
        this.onBookDataDeleteListener = onBookDataDeleteListener;
    }

    public interface OnBookDataDeleteListener {
        void onDigestsDeleteListener(BookDigests digests);
    }
}
