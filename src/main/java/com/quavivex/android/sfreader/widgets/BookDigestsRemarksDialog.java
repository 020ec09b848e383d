package com.quavivex.android.sfreader.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.quavivex.android.sfreader.dao.BookDigestsDB;
import com.quavivex.android.sfreader.widgets.text.TextSelectHandler;

/**
 * 编辑一条书摘的笔记：保存后写入书摘库并刷新阅读页，分享交给监听者
 */
public class BookDigestsRemarksDialog extends Dialog {
	public interface OnCloseDialogLisenter {
		void onCloseDialog(boolean saved);
	}

	public interface OnDialogShareListener {
		void onShareListener(BookDigests digests);
	}

	private TextSelectHandler mTextSelectHandler;
	private BookDigests mBookDigests;
	private OnCloseDialogLisenter mCloseListener;
	private OnDialogShareListener mShareListener;
	private EditText mRemarkEdit;

	public BookDigestsRemarksDialog(Context context, int theme, TextSelectHandler textSelectHandler, BookDigests bookDigests) {
		super(context, theme);
		mTextSelectHandler = textSelectHandler;
		mBookDigests = bookDigests;
	}

	public void setOnCloseDialogLisenter(OnCloseDialogLisenter listener) {
		mCloseListener = listener;
	}

	public void setDialogShareListener(OnDialogShareListener listener) {
		mShareListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		mRemarkEdit = new EditText(getContext());
		mRemarkEdit.setHint(R.string.digest_remark_hint);
		mRemarkEdit.setText(mBookDigests.getMsg());
		root.addView(mRemarkEdit);
		LinearLayout buttons = new LinearLayout(getContext());
		Button share = new Button(getContext());
		share.setText(R.string.digest_remark_share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mShareListener != null) {
					mShareListener.onShareListener(mBookDigests);
				}
			}
		});
		Button save = new Button(getContext());
		save.setText(R.string.digest_remark_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBookDigests.setMsg(mRemarkEdit.getText().toString());
				mBookDigests.setDate(System.currentTimeMillis());
				BookDigestsDB.getInstance(getContext()).saveOrUpdateBookDigest(mBookDigests);
				if (mTextSelectHandler != null) {
					mTextSelectHandler.updateBookDigests(mBookDigests);
				}
				if (mCloseListener != null) {
					mCloseListener.onCloseDialog(true);
				}
			}
		});
		buttons.addView(share);
		buttons.addView(save);
		root.addView(buttons);
		setContentView(root);
	}
}
