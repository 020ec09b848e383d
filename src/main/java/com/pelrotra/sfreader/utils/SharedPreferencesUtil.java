/*
 * Keeps a comma-separated list of book ids in a private preferences file and caches it in memory
 * after the first read. Add and remove edit the cached list under one shared lock, join it with
 * commas again and write the whole string back. A separate in-memory map answers chapter-count
 * lookups and returns -1 when the id is empty or has no entry.
 */
package com.pelrotra.sfreader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norsavik.android.reader.ReaderApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SharedPreferencesUtil {

	/**
	 * Lazily loaded cache. The getter hands out this same list object, so callers share every
	 * later addition and removal.
	 */
	private static List<String> sDownloadedAllAndFinishedSerielizeBookList;

	/**
	 * Guards both the cached list and the chapter-count map.
	 */
	private static Object sLock = new Object();
	
	private static Map<String, Integer> sFinishedBookAndChapterCountMap = new HashMap<String, Integer>();
	
	public static void addDownloadedAllAndFinishedSerielizeBook(String bookId) {
		if (TextUtils.isEmpty(bookId)) {
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		synchronized (sLock) {
			List<String> list = getDownloadedAllAndFinishedSerielizeBook();
			for (String id : list) {
				if (bookId.equals(id)) {
					return;
				}
			}
			
			// Example: a cache of [a, b] plus c is joined to "a,b,c".
			list.add(bookId);
			for (int i = 0; i < list.size(); i++) {
				sb.append(list.get(i));
				if (i != list.size() - 1) {
					sb.append(",");
				}
			}
			
			// The write happens inside the lock, using the string built there.
			saveDownloadedAllAndFinishedSerielizeBook(sb.toString());
		}
	}
	
	public static void removeDownloadedAllAndFinishedSerielizeBook(String bookId) {
		if (TextUtils.isEmpty(bookId)) {
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		synchronized (sLock) {
			List<String> list = getDownloadedAllAndFinishedSerielizeBook();
			boolean hasFound = false;
			for (Iterator<String> iterator = list.iterator(); iterator.hasNext();) {
				String id = iterator.next();
				if (bookId.equals(id)) {
					// Only the first matching id is removed, because the loop stops at once.
					iterator.remove();
					hasFound = true;
					break;
				}
			}
			
			// Nothing changed, so the preference write is skipped.
			if (!hasFound) {
				return;
			}
			
			// Removing the last id joins to an empty string, which is saved and later reads back
			// as an empty list.
			for (int i = 0; i < list.size(); i++) {
				sb.append(list.get(i));
				if (i != list.size() - 1) {
					sb.append(",");
				}
			}
			
			saveDownloadedAllAndFinishedSerielizeBook(sb.toString());
		}
	}
	
	private static void saveDownloadedAllAndFinishedSerielizeBook(String value) {
		if (value == null) {
			return;
		}
		
		SharedPreferences preference = ReaderApp.getInstance()
				.getContext().getSharedPreferences("DOWNLOADED_AND_FINISHED", Context.MODE_PRIVATE);
		
		// commit writes synchronously, so the caller keeps holding the lock until the disk write
		// finishes.
		preference.edit()
			.putString("VALUE_BOOK_IDS", value)
			.commit();
	}
	
	public static List<String> getDownloadedAllAndFinishedSerielizeBook() {
		synchronized (sLock) {
			// Preferences are read only on the first call; later calls return the cache without
			// reading them again.
			if (sDownloadedAllAndFinishedSerielizeBookList == null) {
				sDownloadedAllAndFinishedSerielizeBookList = new ArrayList<String>();

				SharedPreferences preference = ReaderApp.getInstance()
						.getContext().getSharedPreferences("DOWNLOADED_AND_FINISHED", Context.MODE_PRIVATE);
				String bookIdArrayString = preference.getString("VALUE_BOOK_IDS", "");
				
				if (!TextUtils.isEmpty(bookIdArrayString)) {
					// "a,b" yields two ids; the empty-string check above keeps the list empty
					// instead of holding one blank id.
					String[] bookIdArray = bookIdArrayString.split(",");
					for (String bookId : bookIdArray) {
						sDownloadedAllAndFinishedSerielizeBookList.add(bookId);
					}
				}
			}
		
			return sDownloadedAllAndFinishedSerielizeBookList;
		}
	}
	
	
	public static int getFinishedBookChapterCount(String bookId) {
		if (TextUtils.isEmpty(bookId)) {
			return -1;
		}
		
		synchronized (sLock) {
			Integer chapterCount = sFinishedBookAndChapterCountMap.get(bookId);
			if (chapterCount != null) {
				return chapterCount.intValue();
			}
			
			return -1;
		}
		
	}
}
