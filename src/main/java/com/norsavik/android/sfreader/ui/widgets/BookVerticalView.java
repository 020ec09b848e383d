/*
 * Fills a vertical book tile with only a cover, a tag icon and a title from a ColumnContentBean,
 * and opens a detail screen when the tile is tapped. It follows the same rules as the horizontal
 * row's attachObjEvent. The tag is hidden for type 1. A Home_Recommend_Click action is recorded on
 * each tap. Types 1 and 7 then go to the book detail screen, and other types go to the audio
 * detail screen.
 */
package com.norsavik.android.sfreader.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.model.bean.ColumnContentBean;
import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.ui.bookstore.AudioDetailActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;

public class BookVerticalView extends LinearLayout {
    private ImageView cover;
    private ImageView tagIv;
    private TextView title;

    public BookVerticalView(Context context) {
        super(context);
        initView();
    }

    public BookVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // With attachToRoot true the inflated views become children of this layout, so the
        // findViewById calls below must run after this line.
        View bookView = LayoutInflater.from(getContext()).inflate(R.layout.view_book_vertical, this, true);
        cover = bookView.findViewById(R.id.cover);
        tagIv = bookView.findViewById(R.id.tag);
        title = bookView.findViewById(R.id.title);
    }

    public void attachObjEvent(ColumnContentBean bookBean) {
        title.setText(bookBean.getTitle());
        // The default cover drawable serves as both the loading placeholder and the image shown on
        // failure.
        Glide.with(getContext())
                .load(bookBean.getCover())
                .placeholder(R.drawable.book_cover_default)
                .error(R.drawable.book_cover_default)
                .into(cover);
        tagIv.setVisibility(bookBean.getType() == 1 ? GONE : VISIBLE);
        // Each call to attachObjEvent replaces the previous click listener, so a reused tile
        // always opens the book bound last.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is recorded with the detail text "bookId=" followed by the id, before
                // the navigation call.
                ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Home_Recommend_Click,
                        "bookId=" + bookBean.getId());
                // Type 7 opens the book screen like type 1, but it still shows the tag set above.
                if (bookBean.getType() == 1 || bookBean.getType() == 7) {
                    BookDetailActivity.start(getContext(), bookBean.getId());
                } else {
                    AudioDetailActivity.start(getContext(), bookBean.getId());
                }
            }
        });
    }
}
