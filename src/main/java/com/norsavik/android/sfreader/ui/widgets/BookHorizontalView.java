/*
 * Fills a horizontal book row (cover, tag icon, title, author, description) from one of three bean
 * types, and makes the whole row open a detail screen when tapped. The layout is inflated once, in
 * the constructors, and each attach method then writes into the same child views. All three
 * methods apply the same type rules. The tag is hidden for type 1. Types 1 and 7 open the book
 * detail screen, and every other type opens the audio detail screen.
 */
package com.norsavik.android.sfreader.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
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
import com.norsavik.android.core.model.bean.FootprintBookBean;
import com.norsavik.android.core.model.bean.ZQClassifyInfoBean;
import com.norsavik.android.reader.R;
import com.norsavik.android.sfreader.ui.bookstore.AudioDetailActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;

public class BookHorizontalView extends LinearLayout {
    private ImageView cover;
    private ImageView tagIv;
    private TextView title;
    private TextView author;
    private TextView description;

    public BookHorizontalView(Context context) {
        super(context);
        initView();
    }

    public BookHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true makes this LinearLayout the parent of the layout's
        // views, so the lookups below search inside this view; initView must run before any attach
        // method, or the fields stay null.
        View bookView = LayoutInflater.from(getContext()).inflate(R.layout.view_book_horizontal, this, true);
        cover = bookView.findViewById(R.id.cover);
        tagIv = bookView.findViewById(R.id.tag);
        title = bookView.findViewById(R.id.title);
        author = bookView.findViewById(R.id.author);
        description = bookView.findViewById(R.id.description);
    }

    public void attachObjEvent(ColumnContentBean bookBean) {
        title.setText(bookBean.getTitle());
        description.setText(bookBean.getDesc());
        author.setText(bookBean.getSource());

        // The default cover drawable is shown while the image loads and again if loading fails.
        Glide.with(getContext())
                .load(bookBean.getCover())
                .placeholder(R.drawable.book_cover_default)
                .error(R.drawable.book_cover_default)
                .into(cover);
        // Example: type 1 hides the tag, while type 7 keeps it visible even though it opens the
        // same book detail screen as type 1.
        tagIv.setVisibility(bookBean.getType() == 1 ? GONE : VISIBLE);
        // Each attach call replaces the row's previous click listener, so a reused row opens only
        // the item bound last.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this attach method records a user action before navigating; the classify
                // and footprint variants navigate without logging.
                ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Home_Recommend_Click,
                        "bookId=" + bookBean.getId());
                if (bookBean.getType() == 1 || bookBean.getType() == 7) {
                    BookDetailActivity.start(getContext(), bookBean.getId());
                } else {
                    AudioDetailActivity.start(getContext(), bookBean.getId());
                }
            }
        });
    }

    public void attachObjEventClassifyInfo(final ZQClassifyInfoBean.ZQClassifyBookInfo item) {
        title.setText(item.name);
        // A non-empty desc is used as is; otherwise a type 1 item falls back to the graphic book's
        // long introduction.
        if (!TextUtils.isEmpty(item.desc)) {
            description.setText(item.desc);
        } else {
            // When desc is empty and the type is not 1, the description is cleared.
            if (Integer.parseInt(item.type) == 1) {
                description.setText(item.graphicBook.getLongIntroduction());
            } else {
                description.setText("");
            }
        }
        author.setText(item.author);

        Glide.with(getContext())
                .load(item.cover)
                .placeholder(R.drawable.book_cover_default)
                .error(R.drawable.book_cover_default)
                .into(cover);
        // The type is a string, parsed with Integer.parseInt here and again on every click, so a
        // non-numeric type throws NumberFormatException.
        tagIv.setVisibility(Integer.parseInt(item.type) == 1 ? GONE : VISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.parseInt(item.type) == 1 || Integer.parseInt(item.type) == 7) {
                    BookDetailActivity.start(getContext(), item.id);
                } else {
                    AudioDetailActivity.start(getContext(), item.id);
                }
            }
        });
    }

    /**
     * The footprint variant reads bookName, content, bookType and bookId where the classify
     * variant reads name, desc, type and id, and it has no fallback text for empty content.
     */
    public void attachObjEventFootprint(final FootprintBookBean.FootprintfBookInfo item) {
        title.setText(item.bookName);
        // An empty content clears the description.
        if (!TextUtils.isEmpty(item.content)) {
            description.setText(item.content);
        } else {
            description.setText("");
        }
        author.setText(item.author);

        Glide.with(getContext())
                .load(item.cover)
                .placeholder(R.drawable.book_cover_default)
                .error(R.drawable.book_cover_default)
                .into(cover);
        tagIv.setVisibility(Integer.parseInt(item.bookType) == 1 ? GONE : VISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same parse-based check as the classify variant: bookType 1 or 7 opens the
                // book detail screen, and anything else opens the audio detail screen.
                if (Integer.parseInt(item.bookType) == 1 || Integer.parseInt(item.bookType) == 7) {
                    BookDetailActivity.start(getContext(), item.bookId);
                } else {
                    AudioDetailActivity.start(getContext(), item.bookId);
                }
            }
        });
    }
}
