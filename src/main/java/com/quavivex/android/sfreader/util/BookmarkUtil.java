/*
 * Filters a book's bookmarks by content ID and uploads them on a new thread through
 * DataSaxParser.addMultiBookmark.
 */
package com.quavivex.android.sfreader.util;

import android.content.Context;

import com.quavivex.android.sfreader.data.Bookmark;
import com.quavivex.android.sfreader.net.DataSaxParser;

import java.util.ArrayList;

public class BookmarkUtil {
	/**
	 * 后台把一本书的用户书签同步到服务器；游客与空列表不上传
	 */
	public static void uploadUserBookmarkInBackground(final Context context, String contentID, ArrayList<Bookmark> bookmarks) {
		// Returns at once for a null or empty list or a guest user.
		if (bookmarks == null || bookmarks.isEmpty() || ClientInfoUtil.isGuest()) {
			return;
		}
		final ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		// Only bookmarks whose contentID equals the given one are kept; a null contentID matches
		// none, so nothing is uploaded.
		for (Bookmark bookmark : bookmarks) {
			if (contentID != null && contentID.equals(bookmark.contentID)) {
				list.add(bookmark);
			}
		}
		if (list.isEmpty()) {
			return;
		}
		// Starts a new thread on each call; it works on the filtered copy, so later changes to the
		// caller's list do not affect the upload.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataSaxParser.getInstance(context).addMultiBookmark(list);
			}
		}).start();
	}
}
