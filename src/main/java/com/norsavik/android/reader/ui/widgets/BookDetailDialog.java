/*
 * Shows a small card with a book's cover, title and author, and turns a tap on the card into a
 * request for a book-detail screen. The book is fixed at construction. Views are inflated and
 * filled in onCreate, which runs when the dialog is first shown.
 */
package com.norsavik.android.reader.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavik.android.reader.R;
import com.norsavik.android.reader.readerview.bean.Book;

public class BookDetailDialog extends BaseDialog {

    private View parentView;
    private View bookLayout;
    private ImageView bookCover;
    private TextView titleTv;
    private TextView authorTv;
    private Book book;

    /**
     * The book must be non-null, because onCreate and the click handler both read from it without
     * checks.
     */
    public BookDetailDialog(Context context, Book book) {
        super(context, R.style.BookReaderDialog);
        this.book = book;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_book_detail, null);
        setContentView(parentView);
        bookLayout = parentView.findViewById(R.id.book_layout);
        bookCover = (ImageView) parentView.findViewById(R.id.book_cover);
        titleTv = (TextView) parentView.findViewById(R.id.book_title);
        authorTv = (TextView) parentView.findViewById(R.id.book_author);
        bookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then starts an implicit intent matched by action and category.
                // The id goes in as a string extra, so id 42 arrives as "42".
                BookDetailDialog.this.dismiss();
                Intent intent = new Intent();
                intent.putExtra("content_id", book.getId() + "");
                intent.setAction("com.norsavik.android.sfreader.bookdetail");
                intent.addCategory("com.norsavik.android.sfreader");
                getContext().startActivity(intent);
            }
        });
        // Glide loads the cover asynchronously and sets it on the image view when it is ready.
        Glide.with(getContext())
                .load(book.getCover())
                .into(bookCover);

        titleTv.setText(book.getBookName());
        authorTv.setText(book.getAuthor());
    }
}
