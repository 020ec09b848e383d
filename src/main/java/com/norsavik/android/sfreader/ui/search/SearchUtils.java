package com.norsavik.android.sfreader.ui.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and clears the search history kept in the private "search" preferences. It also holds
 * shared animation durations in milliseconds.
 */
public class SearchUtils {
	public static int ANIMATION_DURATION_SHORT = 150;
	public static int ANIMATION_DURATION_MEDIUM = 400;
	public static int ANIMATION_DURATION_LONG = 800;

	public static List<String> getSearchHistory(Context context) {
		SharedPreferences p = context.getSharedPreferences("search", Context.MODE_PRIVATE);
		String history = p.getString("SEARCH_HISTORY", null);
		List<String> searchHistory;
		// A missing or empty stored value yields an empty list rather than null.
		if (!TextUtils.isEmpty(history)) {
			// Terms are separated by the three characters ",^$"; for example "a,^$b" splits into
			// ["a", "b"].
			String[] historyArray = history.split(",\\^\\$");
			// Copies into an ArrayList so callers get a list they can modify.
			searchHistory = new ArrayList<>(Arrays.asList(historyArray));
		} else {
			searchHistory = new ArrayList<>();
		}
		return searchHistory;
	}

	public static void clearSearchHistory(Context context) {
		// Removes every key in the "search" file, not only SEARCH_HISTORY; apply writes
		// asynchronously.
		context.getSharedPreferences("search", Context.MODE_PRIVATE).edit().clear().apply();
	}
}
