/*
 * Reuses the shelf screen as a book picker: it hides the top function bar, leaves the jump action
 * empty, and turns an item click into a confirmation popup. Confirming packs the book into a
 * ShareCustomAttachment, returns it under "book_attachment" with RESULT_OK and finishes.
 * Cancelling leaves the picker open. Callers start it through startActivityForResult and read that
 * extra.
 */
package com.norsavik.android.sfreader.ui.nim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.norsavik.android.reader.readerview.bean.BookMark;
import com.norsavik.android.sfreader.nim.session.extension.ShareCustomAttachment;
import com.norsavik.android.sfreader.ui.shelf.ContentShelfActivity;

public class NimSelectBookActivity extends ContentShelfActivity {

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, NimSelectBookActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because the superclass creates mShelfTopFunction.
        mShelfTopFunction.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onItemClick(final BookMark item) {
        NimCollectionSelectPOP nimCollectionSelectPOP = new NimCollectionSelectPOP(this);
        nimCollectionSelectPOP.setDetail(item.getLogoUrl(), item.getBookName());
        nimCollectionSelectPOP.setDialogActionListener(new NimCollectionSelectPOP.OnDialogActionListener() {
            @Override
            public void doOkAction() {
                Intent intent = new Intent();
                intent.putExtra("book_attachment",getAttachment(item));
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void doCancelAction() {

            }
        });
        // Centred over the shelf list; the overridden showAtLocation also dims the window.
        nimCollectionSelectPOP.showAtLocation(mContentShelfRecyclerView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void addJumpAction() {

    }

    public ShareCustomAttachment getAttachment(BookMark item) {
        ShareCustomAttachment shareCustomAttachment = new ShareCustomAttachment();
        shareCustomAttachment.setName(item.getBookName());
        shareCustomAttachment.setBookCoverUrl(item.getLogoUrl());
        shareCustomAttachment.setBookId(String.valueOf(item.getBookId()));
        // Content type 0 maps to book type "1" and any other value maps to "2". For example,
        // content type 3 gives "2".
        if (item.getContentType() == 0){
            shareCustomAttachment.setBookType(String.valueOf(1));
        }else {
            shareCustomAttachment.setBookType(String.valueOf(2));
        }
        // Builds the chat text by placing the book name inside title brackets within a fixed
        // sentence.
        shareCustomAttachment.setContentMsg("我学习了《"+item.getBookName()+"》，快去看看吧。");
        // The book and chapter ids are stored as strings, as the attachment setters take them.
        shareCustomAttachment.setChapterId(String.valueOf(item.getChapterId()));
        return shareCustomAttachment;
    }
}
