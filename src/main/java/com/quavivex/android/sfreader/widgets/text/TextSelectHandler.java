/*
 * Gives the reader's text-selection layer its platform pieces: the app-wide context, the two
 * selection cursor bitmaps scaled to a line height, and the stored digests. loadData reads the
 * digests for one content ID from BookDigestsDB and groups them by chapter in the inherited
 * mSelectData. Later update, save and delete calls change mSelectData and then call reLoadView. A
 * single bookmark digest is kept apart and read back through its getter.
 */
package com.quavivex.android.sfreader.widgets.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;

import com.norsavik.android.reader.R;
import com.norsavik.android.reader.ReaderApp;
import com.norsavik.android.reader.readerview.bean.BookDigests;
import com.quavivex.android.sfreader.dao.BookDigestsDB;
import com.quavivex.android.sfreader.data.Bookmark;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class TextSelectHandler extends AbsTextSelectHandler {
	/**
	 * Both cursor bitmaps are held through soft references. The decoded resource is reused across
	 * calls until the system reclaims it under memory pressure, and the next call then decodes it
	 * again.
	 */
	private SoftReference<Bitmap> mTopSelectCursorBitmap;
	private SoftReference<Bitmap> mBottomSelectCursorBitmap;

	public TextSelectHandler(int showMenuTime, int hideSelectCursorTime) {
		super(showMenuTime, hideSelectCursorTime);
	}

	@Override
	protected Context getContext() {
		return ReaderApp.getInstance().getContext();
	}

	@Override
	protected Bitmap getTopSelectCursorBitmap(float height) {
		Bitmap bitmap = null;
		if (mTopSelectCursorBitmap != null) {
			bitmap = mTopSelectCursorBitmap.get();
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.text_selector_top);
			mTopSelectCursorBitmap = new SoftReference<Bitmap>(bitmap);
		}
		// The cursor is scaled to 1.3 times the requested height, and a ratio strictly between 0.9
		// and 1 returns the cached bitmap as it is. For example, height 20 with a 40 px bitmap
		// gives 26/40 = 0.65, so a new thumbnail at 0.65 scale is returned while the cached bitmap
		// stays unscaled. A height of zero or less skips scaling.
		if (height > 0) {
			double value = (double) ((height * 1.3) / (double) bitmap
					.getHeight());
			if (value > 0.9 && value < 1) {
				return bitmap;
			}
			bitmap = ThumbnailUtils
					.extractThumbnail(bitmap,
							(int) (bitmap.getWidth() * value),
							(int) (bitmap.getHeight() * value));
		}
		return bitmap;
	}

	@Override
	protected Bitmap getBottomSelectCursorBitmap(float height) {
		Bitmap bitmap = null;
		if (mBottomSelectCursorBitmap != null) {
			bitmap = mBottomSelectCursorBitmap.get();
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getContext().getResources(),
					R.drawable.text_selector_bottom);
			mBottomSelectCursorBitmap = new SoftReference<Bitmap>(bitmap);
		}
		// Applies the same scaling rule as the top cursor to the bottom cursor resource.
		if (height > 0) {
			double value = (double) ((height * 1.3) / (double) bitmap
					.getHeight());
			if (value > 0.9 && value < 1) {
				return bitmap;
			}
			bitmap = ThumbnailUtils
					.extractThumbnail(bitmap,
							(int) (bitmap.getWidth() * value),
							(int) (bitmap.getHeight() * value));
		}
		return bitmap;
	}
	private BookDigests mBookmarksBookDigests;
	/**
	 * 设置书签内容,用来显示paintView
	 */
	public void setBookmarksBookDigests(Bookmark bookmark) {
		// A field that fails to parse stops the filling, and no digest is stored for the bookmark.
		BookDigests bookDigests = null;
		if (bookmark != null) {
			try {
				bookDigests = new BookDigests();
				try {
					bookDigests.setBookId(Long.valueOf(bookmark.contentID));
					bookDigests.setChapterId(Integer.valueOf(bookmark.chapterID)
							);
					bookDigests.setPosition(bookmark.position);
					// The count is the length of the bookmark name in chars.
					bookDigests
							.setCount(bookmark.bookmarkName.length());
					bookDigests.setTextColor(0xFF0F9FCF);
				} catch (Exception e) {
					bookDigests = null;
				}
			} catch (Exception e) {
			}
		} else if (mBookmarksBookDigests == null) {
			// With no bookmark and nothing stored, there is nothing to clear, so the view is not
			// reloaded. A null bookmark with a stored digest falls through, clears it and reloads.
			return;
		}
		mBookmarksBookDigests = bookDigests;
		reLoadView();
	}
	public BookDigests getBookmarksBookDigests() {
		return mBookmarksBookDigests;
	}
	@Override
	protected void loadData(String contentID) {
		if (contentID == null) {
			return;
		}
		ArrayList<BookDigests> loadBookDigestsList = getBookDigestsDB()
				.getListBookDigests(contentID);
		if (loadBookDigestsList == null) {
			return;
		}
		// Each digest is appended to its chapter's list, and an empty list is created and
		// registered first when the chapter has none. Lists already in mSelectData are not cleared
		// here.
		for (BookDigests bookDigests : loadBookDigestsList) {
			ArrayList<BookDigests> bookDigestsList = mSelectData
					.getBookDigestsList(bookDigests.getChapterId());
			if (bookDigestsList == null) {
				bookDigestsList = new ArrayList<BookDigests>();
				mSelectData.setBookDigestsList((int)bookDigests.getChapterId(),
						bookDigestsList);
			}
			bookDigestsList.add(bookDigests);
		}
	}

	@Override
	public void updateBookDigests(BookDigests bookDigests) {
		mSelectData.updateBookDigests(bookDigests);
		reLoadView();
	}

	@Override
	public void saveBookDigests(BookDigests bookDigests) {
		mSelectData.addBookDigests(bookDigests);
		reLoadView();
	}

	@Override
	public void deleteBookDigests(BookDigests bookDigests) {
		mSelectData.removeBookDigests(bookDigests);
		reLoadView();
	}

	private BookDigestsDB getBookDigestsDB() {
		return BookDigestsDB.getInstance(getContext());
	}

	/**
	 * handleMessage has an empty body, so any message sent to this handler is dropped.
	 */
	protected Handler mH = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

}
