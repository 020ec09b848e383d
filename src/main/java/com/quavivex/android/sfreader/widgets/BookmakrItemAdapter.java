package com.quavivex.android.sfreader.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivex.android.sfreader.data.Bookmark;

import java.util.ArrayList;

/**
 * 阅读器中的用户书签列表：书签名（没有时为章节名）与添加时间
 */
public class BookmakrItemAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Bookmark> mBookmarks;

	public BookmakrItemAdapter(Context context, ArrayList<Bookmark> bookmarks) {
		mContext = context;
		mBookmarks = bookmarks;
	}

	@Override
	public int getCount() {
		return mBookmarks == null ? 0 : mBookmarks.size();
	}

	@Override
	public Bookmark getItem(int position) {
		return mBookmarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Bookmark bookmark = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(
				TextUtils.isEmpty(bookmark.bookmarkName) ? bookmark.chapterName : bookmark.bookmarkName);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(bookmark.showTime);
		return convertView;
	}
}
